/*
 * Extension helpers that tie RxJava streams to a LifecycleOwner so they end at ON_DESTROY, report
 * started/stopped state, and loop Animatable drawables between resume and pause. They also read
 * manifest labels and the wlan0 hardware address as colon-separated uppercase hex.
 */
package com.zalletra

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_RESUME
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.LifecycleOwner
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.renleren.common.extensions.mapNotNull
import com.zalletra.app.t
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.net.NetworkInterface

val String.translated: String get() = t(this)

/**
 * getApplicationInfo throws PackageManager.NameNotFoundException when packageName is not
 * installed, and that exception reaches the caller.
 */
fun PackageManager.englishNameOfPackage(packageName: String): String? = englishNameOfAppInfo(getApplicationInfo(packageName, 0))
/**
 * nonLocalizedLabel holds only a label written as a literal manifest string, so a label from a
 * string resource yields null.
 */
fun PackageManager.englishNameOfAppInfo(appInfo: ApplicationInfo): String? = appInfo.nonLocalizedLabel?.toString()

//region ###########  bindLifecycle()  ###########

fun <T : Any> Observable<T>.bindUntilDestroy(lifecycleOwner: LifecycleOwner): Observable<T> {

    // The returned stream terminates once the owner's lifecycle emits ON_DESTROY, so work
    // subscribed for a screen stops with it.
    return this.bindUntilEvent(lifecycleOwner, ON_DESTROY)
}

fun Completable.bindUntilDestroy(lifecycleOwner: LifecycleOwner): Observable<Unit> {
    // A Completable emits no items, so the returned Observable<Unit> only completes or errors.
    return this.toObservable<Unit>().bindUntilEvent(lifecycleOwner, ON_DESTROY)
}

fun <T : Any> Maybe<T>.bindUntilDestroy(lifecycleOwner: LifecycleOwner): Maybe<T> {
    return this.bindUntilEvent(lifecycleOwner, ON_DESTROY)
}

fun <T : Any> Single<T>.bindUntilDestroy(lifecycleOwner: LifecycleOwner): Single<T> {
    return this.bindUntilEvent(lifecycleOwner, ON_DESTROY)
}

val LifecycleOwner.lifecycleObs: Observable<Lifecycle.Event> get() = AndroidLifecycle.createLifecycleProvider(this).lifecycle()

/**
 * Emits whether the owner is at least STARTED: first the current state, then true on ON_START and
 * false on ON_STOP. For example, subscribing while RESUMED emits true at once.
 */
val LifecycleOwner.activityIsShowing get(): Observable<Boolean> =
        AndroidLifecycle
                .createLifecycleProvider(this)
                .lifecycle()
                .mapNotNull {
                    when (it) {
                        ON_START -> true
                        ON_STOP -> false
                        else -> null
                    }
                }
                .startWith(this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))

//endregion

//region ###########  Looping Animated Vector Loading Animation  ###########

/** Starts/Stops an AnimatedVectorDrawable infinitely on a loop */
private var Drawable.looping: Boolean
    get() = (this as android.graphics.drawable.Animatable).isRunning
    set(value) {
        if (this !is android.graphics.drawable.Animatable) return
        if (value) {
            AnimatedVectorDrawableCompat.registerAnimationCallback(this, object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    // The restart is posted to the main looper rather than called inline, so start
                    // runs after the end notification has returned.
                    Handler(Looper.getMainLooper()).post(this@looping::start)
                }
            })
            this.start()
        } else {
            // Removing the callbacks does not halt the running animation; it only prevents the
            // next restart.
            AnimatedVectorDrawableCompat.clearAnimationCallbacks(this)
        }
    }

/**
 * Ties looping to the owner: ON_RESUME starts the loop, and ON_PAUSE lets the current cycle finish
 * without repeating. The subscription ends at ON_DESTROY.
 */
fun Drawable.bindLoopingToActivity(lifecycleProvider: LifecycleOwner) {
    AndroidLifecycle.createLifecycleProvider(lifecycleProvider)
            .lifecycle()
            .bindUntilEvent(lifecycleProvider, ON_DESTROY)
            .doOnNext {
                when (it) {
                    ON_RESUME -> looping = true
                    ON_PAUSE -> looping = false
                    else -> {}
                }
            }
            .subscribe()
}

//endregion

fun wifiMACAddress() =
        NetworkInterface.getNetworkInterfaces()
                .asSequence()
                .firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                ?.hardwareAddress
                ?.joinToString(":") { "%02X".format(it) }
