/*
 * Builds the change-member label text via Localization.ttf, tolerating a null receiver entity.
 */
package com.zalletra.home.v2

import com.zalletra.services.Entity

import pt.beware.common.Localization

fun Entity?.changeMemberLabel(): String = Localization.ttf(
      this?.memberChangeLabel
      , "Label_wdaa_home_change_member"
      , "CHANGE PARTNER"
)
