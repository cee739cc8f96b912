/*
 * Supplies English translations from a JSON file in the app's files directory. Building an
 * instance reads whatever file is already on disk into `cached` and starts a download that writes
 * to the same file. `translate` reads only `cached`.
 */
package com.zalletra.common

import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.DownloadUrl
import com.renleren.common.utils.Log
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.functions.Functions
import java.io.File
import java.io.FileReader

class TestLocalization {

    /**
     * This must come before `cached`, because property initializers run in order and `loadFile`
     * reads `file`.
     */
    val file = File(CFApp.storedContext.filesDir, "trans.json")
    val cached: Map<String, String> = loadFile()
    val url = "http://app.hospitality-portal.example/handlers/JsonProtocolHandler.ashx?Request=%5Btranslationlabels=true;applicationId=APPLICATION_ID;customerId=CUSTOMER_ID"

    /**
     * Disposing this handle cancels the download, and a dispose log line is written when `canLog`
     * is set.
     */
    val download: Disposable

    init {
        val msg = "Download and Load"
        var observable = DownloadUrl.asFile(url, file).ignoreElement().doOnComplete { loadFile() }
        if (canLog) {
            observable = observable.doOnSubscribe {
                Log.v(TAG, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        if (canLog) {
            observable = observable.doOnDispose { Log.v(TAG, "$msg [Disposed]") }
        }
        // Success needs no handling here. Errors are only logged and are never passed on.
        download = observable.subscribe(
                Functions.EMPTY_ACTION,
                {
                    if (it is CompositeException) {
                        Log.w(TAG, "$msg: error: ${it.message}")
                        for (e in it.exceptions) {
                            Log.w(TAG, "  \\--> $msg: error ${e.message}", e)
                        }
                    } else Log.w(TAG, "$msg: error: $it", it)
                }
        )
    }

    /**
     * Returns the map under "translations" then "en". For example,
     * {"translations":{"en":{"ok_label":"OK"}}} yields ok_label→OK. A missing file, a missing key
     * or any exception while reading or parsing yields an empty map.
     */
    private fun loadFile(): Map<String, String> {
        return try {
            val f = file.takeIf { it.exists() }
            val trans = f?.let { FileReader(it).use { r -> Gson().fromJson(r, TestTranslationsJSON::class.java) } }

            trans?.get("translations")?.get("en")
                    ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * With the map above, "ok_label" gives "OK", an unknown key such as "x" gives "x" back, and
     * null gives "".
     */
    fun translate(v: String?) = v?.let { cached[it] ?: it } ?: ""

    companion object {
        private val TAG = TestLocalization::class.java.simpleName
    }

    /**
     * Describes the JSON shape: top-level key, then language code, then label-to-text map.
     */
    class TestTranslationsJSON : HashMap<String, HashMap<String, Map<String, String>>>()
}
