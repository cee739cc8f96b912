/*
 * Loads the ad list for a language and manages a JSON copy of it in the app cache directory.
 * loadCacheAndNetwork asks GuestHelper for ads, keeps the first emitted (source, list) pair and
 * returns only its list, subscribing on the IO scheduler. loadCache and saveToCache read and write
 * the cache file with Gson, and clearCache deletes the file.
 */
package com.zalletra.ads

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.zalletra.guest.GuestHelper
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import pt.beware.common.Localization

class AdLoader {
  companion object {
    val TAG: String = AdLoader::class.java.simpleName
    val cacheFile = File(CFApp.getStoredContext().cacheDir, "ads.json")

    private val type = object : TypeToken<List<Ad>>() {}.type!!


    /**
     * Replaced with a fresh subject when clearCache deletes the file, so that no earlier value is
     * replayed.
     */
    private var cache: BehaviorSubject<AdsList> = BehaviorSubject.create<AdsList>()


    /**
     * The subject is reset only if the file existed, so with no file present this does nothing.
     */
    @JvmStatic fun clearCache() {
      if (cacheFile.exists()) {
        cacheFile.delete()
        cache = BehaviorSubject.create<AdsList>()
      }
    }

    /**
     * Returns null instead of throwing when the file does not exist yet.
     */
    @Throws(FileNotFoundException::class)
    fun loadCache(): AdsList? {
      if (!cacheFile.exists()) return null

      JsonReader(FileReader(cacheFile)).use { reader ->
        val list = Gson().fromJson<AdsList>(reader, AdsList::class.java)
        Log.d(TAG, "Loaded from cache: $list")
        return list
      }
    }

    @Throws(IOException::class)
    fun saveToCache(data: AdsList) {
      JsonWriter(FileWriter(cacheFile)).use { writer ->
        Log.d(TAG, "Saving to cache: $data")
        Gson().toJson(data, type, writer)
      }
    }


    fun loadNetworkFallbackToCache(language: String): Observable<Pair<String, AdsList>> {

      return GuestHelper.get().getAds(language)
    }

    /**
     * A null language fails at once with IllegalArgumentException. Otherwise any emissions after
     * the first are ignored, and completing with nothing emitted gives an error.
     */
    fun loadCacheAndNetwork(language: String? = Localization.getCurrentLanguage()): Single<AdsList> {
      Log.d(TAG, "loadCacheAndNetwork")
      if (language == null) return Single.error(IllegalArgumentException("Language is null"))

      return loadNetworkFallbackToCache(language)
        .map {
          Log.i(TAG, "Ad loaded from ${it.first}")
          it.second
        }
        .firstOrError()
        .subscribeOn(Schedulers.io())
    }
  }
}
