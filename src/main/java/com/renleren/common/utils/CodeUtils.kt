package com.renleren.common.utils

import android.os.Looper

/**
 * Throws IllegalStateException off the main thread, including threads with no Looper.
 */
fun requireMainThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called in the main thread!" }
}

/**
 * Small helpers used all over the app: thread checks, toasts, null-safe equality and hashing and
 * one-shot layout callbacks.
 */
object CodeUtils {

    private val mainHandler by lazy { android.os.Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [runnable] now when on the main thread, otherwise posts it to the main thread. */
    @JvmStatic
    fun runOnUIThread(runnable: Runnable) {
        if (isMainThread()) runnable.run() else mainHandler.post(runnable)
    }

    /** A short toast with the app context, from any thread. */
    @JvmStatic
    fun toast(text: CharSequence) = showToast(text, android.widget.Toast.LENGTH_SHORT)

    /** A long toast with the app context, from any thread. */
    @JvmStatic
    fun ltoast(text: CharSequence) = showToast(text, android.widget.Toast.LENGTH_LONG)

    private fun showToast(text: CharSequence, duration: Int) {
        runOnUIThread(Runnable { android.widget.Toast.makeText(com.renleren.common.CFApp.storedContext, text, duration).show() })
    }

    /** Null-safe equality: two nulls are equal. */
    @JvmStatic
    fun equals(a: Any?, b: Any?): Boolean = a == b

    /** Hash of all values, as [java.util.Arrays.hashCode]. */
    @JvmStatic
    fun hash(vararg values: Any?): Int = values.contentHashCode()

    /**
     * Calls [block] after each layout of [view] until it returns true, then stops listening. The
     * block also runs right away when the view is already laid out.
     */
    @JvmStatic
    fun runOnLayoutChange(view: android.view.View, block: (android.view.View) -> Boolean) {
        if (view.isLaidOut && block(view)) return
        view.addOnLayoutChangeListener(object : android.view.View.OnLayoutChangeListener {
            override fun onLayoutChange(v: android.view.View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (block(v)) v.removeOnLayoutChangeListener(this)
            }
        })
    }

    /** Calls [block] once, after the next layout of [view]. */
    @JvmStatic
    fun runOnceOnLayoutChange(view: android.view.View, block: (android.view.View) -> Unit) {
        view.addOnLayoutChangeListener(object : android.view.View.OnLayoutChangeListener {
            override fun onLayoutChange(v: android.view.View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                block(v)
            }
        })
    }

    /** Calls [block] once, on the first global layout of [view]. */
    @JvmStatic
    fun runOnFirstGlobalLayout(view: android.view.View, block: (android.view.View) -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                block(view)
            }
        })
    }
}
