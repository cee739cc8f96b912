/*
 * Supplies a new NotificationsFragment on every call, acting as a no-argument Fragment factory.
 */
package com.zalletra.guestassistant

import androidx.fragment.app.Fragment
import com.zalletra.guestassistant.notifications.NotificationsFragment

internal object NotificationsFragmentBuilder : () -> Fragment {
  override fun invoke(): Fragment {
      return NotificationsFragment()
  }
}
