package com.renleren.common.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Disposables that are all disposed when the lifecycle they are bound to is destroyed. */
class AutoDisposable : LifecycleEventObserver {

    private val disposables = CompositeDisposable()
    private var lifecycle: Lifecycle? = null
    private var destroyed = false

    /** Ties this to [lifecycle]; a destroyed lifecycle disposes at once. */
    fun bindTo(lifecycle: Lifecycle) {
        this.lifecycle?.removeObserver(this)
        this.lifecycle = lifecycle
        destroyed = false
        lifecycle.addObserver(this)
    }

    fun add(disposable: Disposable) {
        if (destroyed || lifecycle?.currentState == Lifecycle.State.DESTROYED) disposable.dispose()
        else disposables.add(disposable)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            disposables.clear()
            source.lifecycle.removeObserver(this)
            lifecycle = null
            destroyed = true
        }
    }
}
