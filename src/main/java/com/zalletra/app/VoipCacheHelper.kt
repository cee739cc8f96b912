/*
 * Mirrors VoiceRepo.Settings into AppStorage under fixed keys and reads them back. storeInCache
 * writes each non-null field, removes the key of each null field, then saves once. Any exception
 * there is logged and swallowed, so changes made before it stay unsaved. retrieveFromCache
 * rebuilds Settings from the same keys and passes null in the first and seventh positions. Its
 * reception value comes from "voipreceptionPBX", a key storeInCache does not touch.
 */
package com.zalletra.app

import com.renleren.common.CFApp
import com.zalletra.common.objects.AppStorage
import com.zalletra.common.objects.VoiceRepo
import com.zalletra.showLogAndTrace

object VoipCacheHelper {

    fun VoiceRepo.Settings.storeInCache() {
        try {
            // A null field clears its key instead of keeping the old value, so the cache follows
            // the given settings field by field.
            ipPBX?.let { AppStorage.getInstance(CFApp.getStoredContext()).set("voipsipdomain", it) }
                ?: AppStorage.getInstance(CFApp.getStoredContext()).remove("voipsipdomain")

            extension?.let { AppStorage.getInstance(CFApp.getStoredContext()).set("voipsipuser", it) }
                ?: AppStorage.getInstance(CFApp.getStoredContext()).remove("voipsipuser")

            password?.let { AppStorage.getInstance(CFApp.getStoredContext()).set("voipsippassword", it) }
                ?: AppStorage.getInstance(CFApp.getStoredContext()).remove("voipsippassword")

            // List fields go through setAsStringList and are read back with getAsStringList.
            countryCodesPBX?.let { AppStorage.getInstance(CFApp.getStoredContext()).setAsStringList("voipsipallowedPrefixes", it) }
                ?: AppStorage.getInstance(CFApp.getStoredContext()).remove("voipsipallowedPrefixes")

            wifiPBX?.let { AppStorage.getInstance(CFApp.getStoredContext()).setAsStringList("voipsiprequiredWifis", it) }
                ?: AppStorage.getInstance(CFApp.getStoredContext()).remove("voipsiprequiredWifis")

            // The protocol is stored through the indexing operator and is read back later as a
            // Boolean?.
            protocol?.let { AppStorage.getInstance(CFApp.getStoredContext())["voipsipSipTcpTransport"] = it }
                ?: AppStorage.getInstance(CFApp.getStoredContext()).remove("voipsipSipTcpTransport")

            // There is a single save after all the edits; if any step throws, it is skipped.
            AppStorage.getInstance(CFApp.getStoredContext()).save()
        } catch (e: Exception) {
            showLogAndTrace("VoipTrack", e)
        }
    }

    fun retrieveFromCache(): VoiceRepo.Settings {

        val ipPBX = AppStorage.getInstance(CFApp.getStoredContext()).getAsString("voipsipdomain")
        // The cast expects a Boolean or nothing stored; a missing entry gives null.
        val protocol = AppStorage.getInstance(CFApp.getStoredContext())["voipsipSipTcpTransport"] as Boolean?
        val user = AppStorage.getInstance(CFApp.getStoredContext()).getAsString("voipsipuser")
        val pass = AppStorage.getInstance(CFApp.getStoredContext()).getAsString("voipsippassword")

        val wifis = AppStorage.getInstance(CFApp.getStoredContext()).getAsStringList("voipsiprequiredWifis")
        val prefixes = AppStorage.getInstance(CFApp.getStoredContext()).getAsStringList("voipsipallowedPrefixes")

        val reception = AppStorage.getInstance(CFApp.getStoredContext()).getAsString("voipreceptionPBX")

        // The arguments are positional, so their order must follow the Settings constructor; the
        // stored extension travels as the user, in the second-to-last slot.
        return VoiceRepo.Settings(null, ipPBX, reception, wifis, prefixes, protocol, null, user, pass)
    }
}
