package com.zalletra.newGroupMembers

import com.zalletra.services.Entity
import pt.beware.common.Localization

/**
 * A null receiver passes a null label to ttf with the key and default text.
 */
fun Entity?.changeMemberLabel(): String =
    Localization.ttf(this?.memberChangeLabel, "Label_wdaa_home_change_member", "CHANGE PARTNER")
