/*
 * Runs posted work on the Android main thread through a Handler bound to the main Looper, without
 * waiting for it.
 */
package br.com.alneno.indigo.lklib

import android.os.Handler
import android.os.Looper

import br.com.alneno.indigo.lklib.core.LKPostExecutionThread

class LKMainThreadImpl : LKPostExecutionThread {

    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
