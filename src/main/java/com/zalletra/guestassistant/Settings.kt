/*
 * Keeps app preferences in a private SharedPreferences file and exposes a device identifier.
 */
package com.zalletra.guestassistant

import android.content.Context
import android.content.SharedPreferences
import com.renleren.common.PrefsHelper
import java.util.UUID

class Settings(context: Context) : PrefsHelper {
    override val prefs: SharedPreferences = context.getSharedPreferences("GuestAssistant", Context.MODE_PRIVATE)

    /**
     * Read through the helper delegate with a random UUID string as generator, under key K_UUID.
     */
    var deviceId: String by PrefsHelper.GenerateStringPref(K_UUID, generator = { UUID.randomUUID().toString() })

    override fun reset() = super.reset()

    companion object {
        const val K_UUID = "uuid"
    }
}
