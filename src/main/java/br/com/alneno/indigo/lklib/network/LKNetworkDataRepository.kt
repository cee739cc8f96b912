/*
 * Holds the authorization token and endpoint URL in memory, backed by shared preferences once
 * setContext has supplied a context. Getters read preferences lazily while the cached value is
 * null, and setters write through and update the cache.
 */
package br.com.alneno.indigo.lklib.network

import android.content.Context
import app.prefs.LKLibPreferences as LKPreferences

object LKNetworkDataRepository {

    private var storage: LKPreferences? = null

    @JvmStatic
    fun setContext(context: Context?) {
        // A null context keeps any earlier storage.
        if (context == null) {
            return
        }

        storage = LKPreferences(context)
    }


    var authorizationToken: String? = null
        get() {
            if (field == null && storage != null) {
                field = storage?.preferences?.getString("authorization", null)
            }
            return field
        }
        set(value) {
            // apply writes asynchronously, and without storage the value lives only in memory.
            storage?.preferences?.edit()?.putString("authorization", value)?.apply()
            field = value
        }

    var endpointUrl: String? = null
        get() {
            if (field == null && storage != null) {
                field = storage?.preferences?.getString("endpoint", null)
            }
            return field
        }
        set(value) {
            storage?.preferences?.edit()?.putString("endpoint", value)?.apply()
            field = value
        }
}
