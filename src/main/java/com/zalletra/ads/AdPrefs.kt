/*
 * Stores, once per ad id, the time an ad first started and logs that start. The init method must
 * run before get is read.
 */
package com.zalletra.ads

import android.content.Context
import android.content.SharedPreferences
import com.zalletra.guest.GuestHelper
import java.util.Date

class AdPrefs(internal val prefs: SharedPreferences) {

    fun startAd(ad: Ad) {
        val startTimeId = "start-${ad.id}"

        val startTime = prefs.getLong(startTimeId, -1)
        // -1 means no start is stored, so later calls keep the first time and skip logging.
        if (startTime == -1L) {
            val editor = prefs.edit()
            editor.putLong(startTimeId, Date().time)
            editor.apply()
            GuestHelper.get().logStartingAd(ad)
        }
    }

    companion object {
        private val TAG: String = AdPrefs::class.java.simpleName

        lateinit var get: AdPrefs
            private set

        fun init(context: Context) {
            get = AdPrefs(context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE))
        }
    }
}
