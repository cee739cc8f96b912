/*
 * Runs a one-shot java.util.Timer that calls the listener once after the given delay in
 * milliseconds. start, stop and the timer callback all lock the same WatchDog. So once stop
 * returns, a pending callback finds a null listener and does nothing.
 */
package br.com.alneno.indigo.lklib.core

import java.util.Timer
import java.util.TimerTask

class WatchDog {

    interface WatchDogListener {
        fun onTimeOutExpired()
    }

    private var listener: WatchDogListener? = null
    private var timer: Timer? = null

    @Synchronized
    fun start(listener: WatchDogListener, delay: Int) {
        this.listener = listener
        this.timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    synchronized(this@WatchDog) {
                        this@WatchDog.listener?.onTimeOutExpired()
                    }
                }
            }, delay.toLong())
        }
    }

    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
        listener = null
    }
}
