/*
 * Writes each emitted Int count unchanged to the activity's requests badge number.
 */
package com.zalletra.guestassistant

import io.reactivex.functions.Consumer

class RequestsBadgeConsumer(private val activity: GuestAssistantActivity) : Consumer<Int> {
  override fun accept(count: Int) {
      activity.requestsBadgeView.number = count
  }

}
