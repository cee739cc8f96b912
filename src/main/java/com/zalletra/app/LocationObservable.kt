package com.zalletra.app

import android.content.Context
import com.renleren.common.CFApp

/**
 * The application context, for code that has no context of its own at hand.
 */
object LocationObservable {
    val context: Context get() = CFApp.storedContext
}
