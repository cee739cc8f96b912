/*
 * Top-level helpers with no shared state: toasts that return their input for chaining, wrappers
 * that turn exceptions into null or a fallback, blank-to-null trimming, timing and systrace
 * wrappers, adapters from Animator and Handler callbacks, cursor loops that close the cursor,
 * positivity checks, and OkHttp setup for TLS, logging and header rewriting. Each function stands
 * alone. The inline ones let their lambdas return from the caller.
 */
package com.renleren.common.extensions

import android.animation.Animator
import android.database.Cursor
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.os.Trace

import androidx.fragment.app.Fragment

import com.renleren.common.CFApp
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.SimpleAnimatorListener
import com.google.gson.reflect.TypeToken

import io.reactivex.Completable

import java.lang.reflect.Type
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/** Shows the text in a toast */
fun appToast(text: CharSequence) = com.renleren.common.utils.CodeUtils.toast(text)

/**
 * Returns the same string so the call can sit inside an expression, e.g. val s = "Saved".toast().
 */
fun String.toast(): String {
    CodeUtils.toast(this)
    return this
}

fun String.debugToast(): String {
    // The toast shows only when CFApp reports a test device, with "[Debug] " prepended; the string
    // is returned either way.
    if (CFApp.isTestDevice()) CodeUtils.toast("[Debug] $this")
    return this
}

fun ltoast(text: String) {
    CodeUtils.ltoast(text)
}

/**
 * Catches Throwable, so Errors also become null; nothing is logged unless a tag is given.
 */
inline fun <T> nullIfError(tag: String? = null, msg: String? = null, f: () -> T): T? {
    return try {
        f()
    } catch (e: Throwable) {
        // Falls back to the exception's own message when msg is null.
        if (tag != null) Log.w(tag, msg ?: e.message, e)
        null
    }
}

/** (f: () -> T).tryInvoke { null } */
inline fun <T> (() -> T).tryInvoke(onException: (e: Exception) -> T): T {
    // Only Exception is caught, so Errors still propagate, unlike nullIfError.
    return try {
        this()
    } catch (e: Exception) {
        onException(e)
    }
}

/**
 * Trims, then maps an empty result to null: "  " gives null and " a " gives "a".
 */
inline fun CharSequence?.trimToNull() = this?.let { s -> s.trim().let { if (it.isNotEmpty()) it else null } }

inline fun String?.trimToNull() = this?.trim()?.let { if (it.isNotEmpty()) it else null }

inline fun <T> trace(sectionName: String, f: () -> T): T {
    // Trace sections need API 18, so older devices get an exception instead of a silent no-op.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) throw Exception("SDK 18 required")
    try {
        Trace.beginSection(sectionName)
        return f()
    } finally {
        // endSection runs in finally, so the section is closed even when f throws.
        Trace.endSection()
    }
}

inline fun <T> trace(f: () -> T): Pair<T, Long> {
    // uptimeMillis measures the elapsed time; the result pairs f's value with that time, e.g.
    // (value, 12).
    val startTime = SystemClock.uptimeMillis()
    val v = f()
    val elapsedMillis = SystemClock.uptimeMillis() - startTime
    return v to elapsedMillis
}

/** val animator = ObjectAnimator.ofInt(view, "scrollY", end).completes().subscribe{ Log.d("Animation", "Finished!") } */
fun Animator.completes(): Completable {
    // Each subscription adds its own listener, and the Completable completes when the animation
    // ends.
    return Completable.create { emitter ->
        this.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                emitter.onComplete()
            }
        })
    }
}

/** val (latitude, longitude) = location */
operator fun Location.component1() = this.latitude

/** val (latitude, longitude) = location */
operator fun Location.component2() = this.longitude

/**
 * A convenience method to produce a [Type] for Gson that wraps the given type.
 * ### Use with:
 * ```
 * val juniorPuppiesDoghouse = listOf(Doghouse(puppy("JuniorA"), puppy("JuniorB")....), Doghouse(puppy("JuniorB")))
 * gson.fromJson(text, typeToken<List<Doghouse<Puppy>>>()) // returns List<Doghouse<Puppy>>
 * ```
 */

inline fun <reified T> typeToken(): Type = object : TypeToken<T>() {}.type


/**
 * The Runnable is returned so the caller can later pass it to removeCallbacks to cancel it.
 */
fun Handler.postDelayed(duration: CFDuration, action: () -> Unit): Runnable {
    val r = Runnable { action() }
    postDelayed(r, duration.asMillis)
    return r
}

/** Runs [f] for each row in cursor, rewinds to first and closes the cursor */
fun Cursor.each(f: (cursor: Cursor) -> Unit) {
    // use closes the cursor even when f throws; an empty cursor fails moveToFirst, so f never
    // runs.
    use {
        if (it.moveToFirst() && it.count > 0) {
            while (!it.isAfterLast) {
                f(it)
                it.moveToNext()
            }
        }
    }
}

/** Runs [f] for each row in cursor, rewinds to first and closes the cursor */
fun <T> Cursor.map(f: (cursor: Cursor) -> T): List<T> {
    // Collects one value per row in cursor order, then returns a read-only copy after the cursor
    // is closed.
    val list = mutableListOf<T>()
    use {
        if (it.moveToFirst() && it.count > 0) {
            while (!it.isAfterLast) {
                list += f(it)
                it.moveToNext()
            }
        }
    }
    return list.toList()
}

/**
 * The contract tells the compiler that lazyMessage runs at most once, so the message is only built
 * when the check fails.
 */
@OptIn(ExperimentalContracts::class)
inline fun Long?.requirePositive(lazyMessage: () -> Any): Long {
    contract {
        callsInPlace(lazyMessage, InvocationKind.AT_MOST_ONCE)
    }
    // Null, zero and negatives all fail: 0L throws IllegalArgumentException, while 5L is returned
    // as a non-null Long.
    if (this == null || this <= 0) {
        val message = lazyMessage()
        throw IllegalArgumentException(message.toString())
    } else {
        return this
    }
}

@OptIn(ExperimentalContracts::class)
inline fun Int?.requirePositive(lazyMessage: () -> Any): Int {
    contract {
        callsInPlace(lazyMessage, InvocationKind.AT_MOST_ONCE)
    }
    if (this == null || this <= 0) {
        val message = lazyMessage()
        throw IllegalArgumentException(message.toString())
    } else {
        return this
    }
}

fun OkHttpClient.Builder.trustAllCerts(): OkHttpClient.Builder {
    // Use the platform's default trust manager to validate certificate chains
    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    trustManagerFactory.init(null as KeyStore?)
    // Uses the first X509TrustManager from the platform default factory, so certificate chains are
    // checked against the system trust store.
    val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

    // Install the trust manager
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, arrayOf(trustManager), SecureRandom())
    // Create an ssl socket factory with the trust manager
    val sslSocketFactory = sslContext.socketFactory
    // OkHttp takes the trust manager along with the factory so that both use the same certificate
    // checks.
    sslSocketFactory(sslSocketFactory, trustManager)
    return this
}

fun okHttpLogger(
    tag: String,
    level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BASIC,
    remote: Boolean = false
): HttpLoggingInterceptor {
    // When remote is true, lines go to Log.r; otherwise they go to Log.d.
    val loggingInterceptor =
        if (remote) HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.r(tag, it) })
        else HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.d(tag, it) })
    loggingInterceptor.level = level
    return loggingInterceptor
}

fun okHttpLogger(tag: String, level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BASIC): HttpLoggingInterceptor {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.d(tag, it) })
    loggingInterceptor.level = level
    return loggingInterceptor
}

fun okHttpRemoteLogger(tag: String, level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BASIC): HttpLoggingInterceptor {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.r(tag, it) })
    loggingInterceptor.level = level
    return loggingInterceptor
}

fun httpLoggingInterceptor(level: HttpLoggingInterceptor.Level, f: (String) -> Unit): HttpLoggingInterceptor {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { f(it) })
    loggingInterceptor.level = level
    return loggingInterceptor
}

/**
 * ### Similar to guard let in Swift
 * - Throws if [orElse] doesn't return
 */
@OptIn(ExperimentalContracts::class)
inline fun guard(mustBeTrue: Boolean, orElse: () -> Unit) {
    contract {
        callsInPlace(orElse, InvocationKind.AT_MOST_ONCE)
    }
    if (!mustBeTrue) {
        orElse()
    } else {
        return
    }
    // Reached only when orElse returns normally, so orElse has to leave the caller with return,
    // throw or similar.
    error("Guard statement with missing return!")
}


/**
 * Returns an interceptor lambda; when any Content-Encoding value is exactly "none", every
 * Content-Encoding header is removed from the response.
 */
inline fun removeContentEncodingNoneHeader(): (Interceptor.Chain) -> Response {
    return { chain ->
        chain.proceed(chain.request()).let { originalResponse ->
            if (originalResponse.headers("Content-Encoding").any { it == "none" }) {
                originalResponse.newBuilder()
                    .removeHeader("Content-Encoding")
                    .build()
            } else originalResponse
        }
    }
}

/**
 * Ignores the fragment and delegates to the app-wide toast.
 */
fun Fragment.toast(message: CharSequence) = appToast(message)
