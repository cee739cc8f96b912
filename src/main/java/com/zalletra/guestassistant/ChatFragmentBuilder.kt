/*
 * Supplies a new ChatFragment on every call, acting as a no-argument Fragment factory.
 */
package com.zalletra.guestassistant

import androidx.fragment.app.Fragment
import com.zalletra.guestassistant.chat.ChatFragment

internal object ChatFragmentBuilder : () -> Fragment {
  override fun invoke(): Fragment {
      return ChatFragment()
  }
}
