package com.zalletra.concierge

import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.zalletra.concierge.utils.Constants

/**
 * The chat user of the old concierge, as it kept it in the "guest_prefs" preferences; read once to
 * move it to the guest assistant (see [upgradeConcierge]), then [reset].
 */
class OldConcierge : PrefsHelper {
    override val prefs = CFApp.getUserPreferences("guest_prefs")

    var conciergeUserName: String? by PrefsHelper.StringPref()

    var conciergeUserCode: String? by PrefsHelper.StringPref()

    var email: String? by PrefsHelper.StringPref()

    var phoneNumber: String? by PrefsHelper.StringPref()

    /** The id the old concierge server gave the user. */
    var oldConciergeId: Int? by PrefsHelper.PositiveIntPref()

    var roomNumber: String? by PrefsHelper.StringPref(Constants.ROOM_NUMBER)
}
