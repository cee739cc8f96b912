/*
 * Returns a fresh RequestListFragment from RequestListFragment.newInstance() on each call.
 */
package com.zalletra.guestassistant

import androidx.fragment.app.Fragment
import com.zalletra.guestassistant.requests.RequestListFragment

internal object RequestsFragmentBuilder : () -> Fragment {
  override fun invoke(): Fragment {
      return RequestListFragment.newInstance()
  }
}
