package com.zalletra.doorlock.salto

import android.content.Context
import androidx.core.content.edit
import com.oblevex.justinmobile.sdk.model.MobileKey
import io.reactivex.Single

/**
 * Keeps the guest's JustIN mobile key (the credential id issued by the backend), stored in its own
 * SharedPreferences file so the key outlives the app process.
 */
class SaltoSDKWrapper(context: Context) {

    private val prefs = context.getSharedPreferences(SaltoSDKWrapper::class.java.simpleName, 0)

    /** Null until a key is set, and again after clearMobileKey. */
    val mobileKey: MobileKey?
        get() = prefs.getString(kMobileKey, null)?.let { MobileKey(it) }

    /** A null or blank credential clears the key. */
    fun setMobileKey(credentialId: String?) {
        val data = credentialId?.trim()?.takeIf { it.isNotEmpty() }
        prefs.edit(commit = true) { putString(kMobileKey, data) }
    }

    fun clearMobileKey() {
        prefs.edit(commit = true) { remove(kMobileKey) }
    }

    /** Read on subscribe. */
    fun isMobileKeyReady(): Single<Boolean> = Single.fromCallable { mobileKey != null }

    companion object {
        private const val kMobileKey = "mobileKey"
    }
}
