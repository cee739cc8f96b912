package com.renleren.common.utils

/**
 * Holds the [Notification] that the multimedia download (RouteCore.checkMultimedia) tells how a
 * batch of files goes: its size, the files left after each one, and the end.
 */
object FileDownloader {

    /** Told the size of a batch, the files left after each one, and when it is done. */
    open class Notification {
        open fun start(downloads: Int) {}
        open fun queueUpdate(i: Int) {}
        open fun finished() {}
    }

    @Volatile
    private var current: Notification = Notification()

    @JvmStatic
    fun getNotifier(): Notification = current

    @JvmStatic
    fun setNotifier(notification: Notification) {
        current = notification
    }
}
