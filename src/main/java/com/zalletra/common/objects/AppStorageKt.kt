package com.zalletra.common.objects

import com.renleren.common.CFApp

fun getAppStorage() = AppStorage.getInstance(CFApp.storedContext)

fun getCacheLabelForCurrentUser(): String? {
    // Cache label of the last registered user, whose id is stored as a string.
    val id = getAppStorage()["last_registered_user"] ?: return null
    // Throws if the stored value is not a String holding a number.
    return AppStorage.getCustomeLabelForUser((id as String).toLong())
}

fun getCurrentEntityID(): Int? {
    // Throws if the stored value is present but not an Int.
    return getAppStorage()["currentEntityID"] as Int?
}
