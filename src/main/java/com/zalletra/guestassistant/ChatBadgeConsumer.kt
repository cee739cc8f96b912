/*
 * Shows each emitted Long count on the activity's chat badge, narrowed to Int with toInt.
 */
package com.zalletra.guestassistant

import io.reactivex.functions.Consumer

class ChatBadgeConsumer(private val activity: GuestAssistantActivity) : Consumer<Long> {
  override fun accept(count: Long) {
      activity.chatBadgeView.number = count.toInt()
  }
}
