/*
 * Holds app settings as properties backed by the shared app preferences through PrefsHelper
 * delegates, so each read or write goes to the preference under the given key. appId is the
 * exception: it lives in EntityConfig, where assigning null clears that config. On first access
 * the object sets a default app id if none exists. clear resets entity and group choices along
 * with user state, and syncOk judges freshness from an in-memory sync time.
 */
package com.zalletra.common

import android.content.SharedPreferences
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.PrefsHelper.BooleanPref
import com.renleren.common.PrefsHelper.GenerateStringPref
import com.renleren.common.PrefsHelper.IntPref
import com.renleren.common.PrefsHelper.OptIntPref
import com.renleren.common.PrefsHelper.PositiveIntPref
import com.renleren.common.PrefsHelper.StringPref
import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.Log
import com.zalletra.app.EntityConfig
import org.koin.standalone.KoinComponent
import java.util.Calendar
import java.util.Date
import java.util.UUID

object Registry : PrefsHelper, KoinComponent {
    private val TAG = Registry::class.java.simpleName

    override val prefs: SharedPreferences = CFApp.appPreferences

    var pin by StringPref("pin")

    @JvmStatic
    var databaseVersion by IntPref("WDAA_DB_V", -1)

    var deviceId by GenerateStringPref("uuid", { UUID.randomUUID().toString() })

    var originalEntityId: Int? by PositiveIntPref("original_entity_id")

    var originalAppId: Int? by PositiveIntPref("original_app_id")

    var hasChosenEntity by BooleanPref("has_choose_entity")

    var baseMultimediaUrl by StringPref("base_multimedia_url")

    var eventsSelectedCategory by StringPref("selected_category_events")

    var hasChosenMember by BooleanPref("has_chose_member")

    var timezoneName by StringPref("timezone_name")

    var groupMultimedia by StringPref("GROUP_MULTIMEDIA")

    var groupLogo by StringPref("GROUP_LOGO")

    var groupBackgroundColor by OptIntPref("GROUP_BG_COLOR")

    var groupForegroundColor by OptIntPref("GROUP_FG_COLOR")

    var translationsHashCode by OptIntPref()

    var groupUsesNewLayout by BooleanPref()

    /**
     * Reads and writes go through EntityConfig as a Long, and assigning null removes the whole
     * config rather than storing null.
     */
    @JvmStatic
    var appId: Int?
        get() = EntityConfig.appId?.toInt()
        set(value) = if (value == null) EntityConfig.removeConfig() else EntityConfig.setNewAppId(value.toLong())

    // Falls back to the default app id when none is configured yet
    init {
        if (appId == null) appId = 19_791
    }


    /**
     * Kept only in memory, so it is null after each process start, and syncOk reports false until
     * a sync sets it.
     */
    var lastSuccessfulSync: Date? = null

    /**
     * Removes all keys in one editor and writes them with apply, which commits asynchronously.
     * With no keys, the edit changes nothing.
     */
    fun clean(vararg keys: String) {
        prefs.edit().apply {
            keys.forEach {
                remove(it)
            }
        }.apply()
    }

    fun clearUserStuff() {
        eventsSelectedCategory = null
    }

    /**
     * Leaves pin, deviceId, appId, originalAppId, baseMultimediaUrl and databaseVersion untouched.
     */
    fun clear() {
        clearUserStuff()

        hasChosenEntity = false
        hasChosenMember = false
        translationsHashCode = null
        originalEntityId = null
        groupMultimedia = null
        groupLogo = null
        groupBackgroundColor = null
        groupForegroundColor = null
    }

    fun print() {
        Log.d(TAG, prefs.all.toString())
        Log.d(TAG, "————————————")
        Log.d(TAG, "AppId: $appId")
        Log.d(TAG, "DeviceId: $deviceId")
        Log.d(TAG, "OriginalEntityId: $originalEntityId")
    }

    /**
     * True when the last sync is no older than the CFDuration span before now. It clones the
     * current Calendar and moves it back by that span before comparing millis.
     */
    val syncOk: Boolean
        get() = lastSuccessfulSync?.let {
            val duration = CFDuration(6, 10)
            it.time >= Calendar.getInstance().clone().let {
                (it as Calendar).add(duration.unit, -duration.value)
                it.timeInMillis
            }
        } ?: false
}
