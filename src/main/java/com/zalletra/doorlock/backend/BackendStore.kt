/*
 * Persists setup and key ids, key credentials and the key email in SharedPreferences. Each
 * property is a PrefsHelper delegate that reads and writes its own entry.
 */
package com.zalletra.doorlock.backend

import android.content.Context
import android.content.SharedPreferences
import com.renleren.common.PrefsHelper
import com.renleren.common.PrefsHelper.PositiveLongPref
import com.renleren.common.PrefsHelper.StringPref

class BackendStore(override val prefs: SharedPreferences) : PrefsHelper, BackendStoreInterface {

    /**
     * Mode 0 is private mode, and the file name defaults to the class's simple name, so stores
     * built with the same name share data.
     */
    constructor(context: Context, prefsName: String = BackendStore::class.java.simpleName) : this(context.getSharedPreferences(prefsName, 0)!!)

    /**
     * Maps the interface's clear onto PrefsHelper's reset.
     */
    override fun clear() = super.reset()

    override var setupId: Long? by PositiveLongPref()
    override var keyId: Long? by PositiveLongPref()

    override var loopKeyCredentials: String? by StringPref()

    override var jwmKeyCredentials: String? by StringPref()

    override var keyEmail: String? by StringPref()
}
