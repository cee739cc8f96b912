/*
 * Defines string names for check-in dialog features, including one for a Pestana online check-in.
 */
package com.zalletra.common

object CheckinDialogFeatures {
    const val YOUR_STAYS = "YourStays"
    const val BILLING = "Billing"
    const val REQUESTS_WITH_LOGIN = "RequestsWithLogin"
    const val OPEN_DOOR = "OpenDoor"
    const val ROOM_CONTROL = "RoomControl"
    const val TV_REMOTE = "TvRemote"
    const val PHONE = "Phone"

    const val PESTANA_ONLINE_CHECKIN = "PestanaOnlineCheckin"
}
