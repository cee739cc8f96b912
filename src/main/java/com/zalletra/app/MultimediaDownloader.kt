package com.zalletra.app

import com.renleren.common.utils.FileDownloader
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import java.util.concurrent.Executors

/**
 * Collects image URLs and downloads them into the image cache, so they show without network
 * later. Blank and repeated URLs are skipped, as are images already cached.
 */
class MultimediaDownloader {

    private val urls = LinkedHashSet<String>()

    fun addURL(url: String?) {
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { urls.add(it) }
    }

    /** Downloads the collected URLs one after another on a background thread. */
    fun download() {
        val pending = urls.filterNot { UIL.isDiskCached(it) }
        urls.clear()
        if (pending.isEmpty()) return
        executor.execute {
            val notifier = FileDownloader.getNotifier()
            notifier.start(pending.size)
            pending.forEachIndexed { index, url ->
                try {
                    UIL.getImage(url)
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to download $url: $e")
                }
                notifier.queueUpdate(pending.size - index - 1)
            }
            notifier.finished()
        }
    }

    companion object {
        private val TAG = MultimediaDownloader::class.java.simpleName
        private val executor = Executors.newSingleThreadExecutor()
    }
}
