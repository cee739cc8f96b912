/*
 * Keeps one value of type T in a file named storeName plus the subclass's ext, with an in-memory
 * cache in front of it. Subclasses supply only the string codec (fromS and toS). Reads check the
 * cache, then the file; writes set the cache, then the file. The sync methods lock on the store,
 * and the suspend, Rx and launch wrappers run them off the caller's thread.
 */
package com.zalletra.serializeutils

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.security.KeyStoreException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class FileStore<T>(storeName: String) : CoroutineScope {

    private var cache: T? = null

    /**
     * write and clear launch on this IO dispatcher, so each returns a Job at once and the disk
     * work finishes later.
     */
    override val coroutineContext: CoroutineDispatcher = Dispatchers.IO

    abstract val ext: String

    private val file = File(CFApp.storedContext.filesDir, "$storeName.$ext")

    /**
     * Decodes nothing, so this is true for a non-empty file even if parsing it would fail.
     */
    val probablyHasCache: Boolean get() = cache != null || (file.exists() && (file.length() > 0))

    @Throws(KeyStoreException::class)
    protected abstract fun fromS(s: String): T
    protected abstract fun toS(v: T): String

    suspend fun read(): T? = withContext(Dispatchers.Default) { readSync() }

    suspend fun read(orDefault: T): T? = withContext(Dispatchers.Default) { readSync(orDefault) }

    fun readMaybe(): Maybe<T> = Maybe.fromCallable<T> { readSync() }.subscribeOn(Schedulers.io())
    fun readSingle(orDefault: T): Single<T> = Single.fromCallable<T> { readSync(orDefault) }.subscribeOn(Schedulers.io())

    /**
     * When the value is missing or unreadable, this stores orDefault and reads it back, so later
     * reads get the default from the cache.
     */
    private fun readSync(orDefault: T): T? =
        readSync() ?: run {
            writeSync(orDefault)
            readSync() ?: throw IllegalArgumentException("read should have returned what was just written!")
        }

    @Synchronized
    private fun readSync(): T? {
        if (cache != null) return cache
        // Any decode failure, including a KeyStoreException from an encrypted subclass, is logged
        // and returned as null, the same result as an absent file.
        return if (file.exists() && file.length() > 0) try {
            fromS(file.readText()).also { cache = it }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read/parse data. Returning null.", e)
            null
        } else null
    }

    private fun readOrNull(): T? = try {
        fromS(file.readText()).also { cache = it }
    } catch (e: Exception) {
        Log.w(TAG, "Failed to read/parse data. Returning null.", e)
        null
    }

    fun write(value: T) = launch { writeSync(value) }

    @Synchronized
    fun writeSync(value: T) {
        // A null value deletes the file and clears the cache instead of writing a serialized null.
        if (value == null) clearSync()
        else {
            cache(value)
            file.writeText(toS(value))
        }
    }

    fun clear() = launch { clearSync() }

    @Synchronized
    private fun clearSync() {
        cache = null
        if (file.exists() && !file.delete()) throw IllegalStateException("Failed to delete '$file'.")
    }

    private fun cache(v: T) {
        cache = v
    }

    companion object {
        private val TAG = FileStore::class.java.simpleName
    }
}
