/*
 * Plants a TimberRemoteTree built from the device details when constructed and uproots it in
 * destroy. Between the two, log calls are forwarded to Timber.
 */
package com.renleren.common.utils

import timber.log.Timber

class TimberWrapper(deviceDetails: DeviceDetails) {

    private val remoteTree: TimberRemoteTree = TimberRemoteTree(deviceDetails)

    init {
        Timber.plant(remoteTree)
    }


    fun log(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        // Only the five priorities from VERBOSE to ERROR are forwarded; any other value, such as
        // ASSERT, is dropped.
        when (priority) {
            android.util.Log.VERBOSE -> Timber.tag(tag).v(throwable, msg)
            android.util.Log.DEBUG -> Timber.tag(tag).d(throwable, msg)
            android.util.Log.INFO -> Timber.tag(tag).i(throwable, msg)
            android.util.Log.WARN -> Timber.tag(tag).w(throwable, msg)
            android.util.Log.ERROR -> Timber.tag(tag).e(throwable, msg)
        }
    }

    fun destroy() {
        Timber.uproot(remoteTree)
    }
}
