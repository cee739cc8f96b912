/*
 * Creates and returns a new BadgeDrawer each time it is invoked.
 */
package com.zalletra.guestassistant

import com.zalletra.common.BadgeDrawer

internal object SingleBadgeDrawerProvider : () -> BadgeDrawer {
  override fun invoke(): BadgeDrawer {
      return BadgeDrawer()
  }
}
