package com.renleren.common.utils

/**
 * Passes an activity's events to the listeners added to it, newest first. [onBackPressed]
 * returns true as soon as one listener consumes the back press.
 */
class ActivityStateListener {

    /** The activity events a listener can take; all do nothing by default. */
    interface Interface {
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
        /** True when the back press was consumed. */
        fun onBackPressed(): Boolean = false
        fun onResume() {}
        fun onPause() {}
        fun onDestroy() {}
    }

    /** A base for Java listeners that override only some events. */
    abstract class SimpleInterface : Interface

    private val listeners = mutableListOf<Interface>()

    fun addListener(listener: Interface) {
        if (listener !in listeners) listeners.add(0, listener)
    }

    fun removeListener(listener: Interface) {
        listeners.remove(listener)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        listeners.toList().forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }

    fun onBackPressed(): Boolean = listeners.toList().any { it.onBackPressed() }

    fun onResume() = listeners.toList().forEach { it.onResume() }

    fun onPause() = listeners.toList().forEach { it.onPause() }

    /** Tells the listeners and forgets them. */
    fun onDestroy() {
        listeners.toList().forEach { it.onDestroy() }
        listeners.clear()
    }
}
