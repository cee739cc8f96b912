/*
 * Persists and reads back one Boolean flag through AppStorage, scoped to the current entity id.
 * Storing writes the value and then saves; reading falls back to false when nothing usable is
 * stored.
 */
package com.zalletra.app

import com.renleren.common.CFApp
import com.zalletra.common.objects.AppStorage
import com.zalletra.showLogAndTrace

object FlutterStateManager {

    // The flag is stored per entity, keyed by the id of the currently loaded entity.
    fun storeFlutterDataStateInCache(has_clear_user_after_checkout: Boolean) {
        try {
            // A null entityId hands AppStorage a null scope key.
            AppStorage.getInstance(CFApp.storedContext).set("has_clear_user_after_checkout", has_clear_user_after_checkout, EntityConfig.entityId?.toInt())
            AppStorage.getInstance(CFApp.storedContext).save()
        } catch (e: Exception) {
            showLogAndTrace(e)
        }
    }

    fun retrieveFlutterDataStateFromCache() : Boolean{
        return AppStorage.getInstance(CFApp.storedContext)["has_clear_user_after_checkout", EntityConfig.entityId?.toInt()] as? Boolean ?: false
    }
}
