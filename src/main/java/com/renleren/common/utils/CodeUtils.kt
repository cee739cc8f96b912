package com.renleren.common.utils

import android.os.Looper

/**
 * Throws IllegalStateException off the main thread, including threads with no Looper.
 */
fun requireMainThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called in the main thread!" }
}
