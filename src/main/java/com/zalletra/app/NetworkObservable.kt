/*
 * Tracks whether the device has a usable network and internet connection, and gives RxJava retry
 * helpers that wait for connectivity before resubscribing. NetworkObservable holds shared streams
 * that are built once. From Android N the default-network state comes straight from
 * ConnectivityManager callbacks. Before N it is combined from the connection stream and repeated
 * HTTP probes of Google and the backoffice. Object initialization subscribes
 * defaultConnectionState, which logs each state change, and on N and later also resetWiFi, which
 * toggles WiFi after a long stretch without validated internet. The top-level functions supply
 * delay sequences, which the retry extensions pair with errors before waiting for
 * internetConnectionObservable to report true.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import com.cantrowitz.rxbroadcast.RxBroadcast
import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.rxkotlin.Flowables
import com.renleren.common.extensions.Optional
import com.renleren.common.extensions.infiniteFlowable
import com.renleren.common.extensions.generate
import com.renleren.common.extensions.retryWithDelaysInf
import io.reactivex.schedulers.Schedulers
import java.net.NetworkInterface
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import android.net.Network
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.rxkotlin.zipWith
import java.io.IOException
import retrofit2.HttpException

object NetworkObservable {

    internal val TAG = NetworkObservable::class.java.simpleName

    /**
     * Backoffice probed in Prod builds; every other build probes QA_BACKOFFICE (see
     * pingBackoffice). Either one must answer a HEAD request with exactly 200.
     */
    private const val BACKOFFICE = "https://ops.backoffice.example"
    private const val QA_BACKOFFICE = "https://staging-ops.backoffice.example/"

    /**
     * Read once when the object is first initialized, through the context getter, so
     * CFApp.storedContext must already be set by then.
     */
    internal val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * replayingShare keeps one broadcast source for all subscribers and hands the last received
     * intent to each late subscriber straight away.
     */
    val connectivityBroadcast: Observable<Intent> =
        RxBroadcast.fromBroadcast(context, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).replayingShare()

    /**
     * Built on first access and then reused. On N and later, resetWiFi and
     * observeDefaultNetworkCompat both read it during object initialization.
     */
    internal val observeDefaultNetwork: Observable<NetworkState> by lazy { ObserveDefaultNetwork() }
    /**
     * defaultConnectionState subscribes to this during object initialization, so the stream is
     * built and stays subscribed for the life of the process.
     */
    val observeDefaultNetworkCompat: Observable<NetworkState> by lazy { buildObserveDefaultNetworkCompat() }

    /** Turns the WiFi off and on again after being connected for 10 minutes to a WiFi without validated internet. */
    val resetWiFi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Subscribed eagerly while the object initializes; the property keeps the resulting
        // Disposable. Below N there is no subscription and the value is null.
        observeDefaultNetwork
            .let { observable ->
                if (canLog) {
                    // The "resetWiFi1" logs trace the raw default-network updates, while the outer
                    // "resetWiFi" logs trace the whole reset chain.
                    observable
                        .doOnEach { notification ->
                            when {
                                notification.isOnNext -> Log.d(TAG, "resetWiFi1" + " [Next: " + notification.value + "]")
                                notification.isOnError -> Log.d(TAG, "resetWiFi1" + " [Error: " + notification.error + "]")
                                notification.isOnComplete -> Log.v(TAG, "resetWiFi1" + " [Completed]")
                                else -> throw NotImplementedError()
                            }
                        }
                        .let { if (canLog) it.doOnDispose { Log.v(TAG, "resetWiFi1" + " [Disposed]") } else it }
                        .let {
                            if (canLog) {
                                it.doOnSubscribe {
                                    Log.v(TAG, "resetWiFi1" + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                                }
                            } else {
                                it
                            }
                        }
                } else {
                    observable
                }
            }
            .map { it is NetworkState.ModernNetworkUpdate && it.transportWifi && (!it.hasInternet || !it.isValidated) && !it.hasCaptivePortal }
            .distinctUntilChanged()
            .switchMap {
                // The flag is true only for a WiFi network that lacks internet or validation and
                // has no captive portal. distinctUntilChanged drops repeated true values, so later
                // capability updates do not restart the timer. switchMap disposes a running timer
                // when the flag turns false. Example: the flag turns true at minute 0, stays true
                // through an update at minute 3, and turns false at minute 7, so no reset happens.
                // Only 10 unbroken minutes of true emit a tick.
                if (it) {
                    Observable.timer(10, TimeUnit.MINUTES)
                } else {
                    Observable.never<Long>()
                }
            }
            .concatMapSingle {
                // concatMapSingle runs one off/on cycle at a time. A tick that arrives during the
                // 5-second pause waits for the running cycle to finish.
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                // The pause uses delay's default scheduler, so WiFi is switched back on from a
                // computation thread, not the subscribing one.
                Single.just(wifiManager)
                    .doOnSuccess { it.isWifiEnabled = false }
                    .delay(5, TimeUnit.SECONDS)
                    .doOnSuccess {
                        it.isWifiEnabled = true
                        Log.r(TAG, "Disabled & Enabled WiFi to try to get connectivity")
                    }
            }
            .ignoreElements()
            .doOnError { e ->
                if (e is CompositeException) {
                    // A CompositeException carries several causes. Each cause gets its own log
                    // line with its stack trace; any other error is logged once. retry() then
                    // resubscribes from the default-network stream, so the reset logic keeps
                    // running after any error.
                    Log.w(TAG, "resetWiFi" + ": error: " + e.message)
                    for (nestedException in e.exceptions) {
                        Log.w(TAG, "  \\--> resetWiFi" + ": error " + nestedException.message, nestedException)
                    }
                } else {
                    Log.w(TAG, "resetWiFi" + ": error: " + e, e)
                }
            }
            .retry()
            .let {
                if (canLog) {
                    it.doOnSubscribe {
                        Log.v(TAG, "resetWiFi" + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
                } else {
                    it
                }
            }
            .let { if (canLog) it.doOnDispose { Log.v(TAG, "resetWiFi" + " [Disposed]") } else it }
            .subscribe({
                Log.d(TAG, "resetWiFi" + ": completed")
            }) { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "resetWiFi" + ": error: " + e.message)
                    for (nestedException in e.exceptions) {
                        Log.w(TAG, "  \\--> resetWiFi" + ": error " + nestedException.message, nestedException)
                    }
                } else {
                    Log.w(TAG, "resetWiFi" + ": error: " + e, e)
                }
            }
    } else {
        null
    }

    /**
     * Elements expose a Boolean first component that other members read as "connected" (see
     * networkConnectionOrExceptionObservable and buildObserveDefaultNetworkCompat).
     */
    internal val networkConnectionObservable by lazy { NetworkConnectionObservable() }

    @JvmStatic
    val internetConnectionObservable by lazy { InternetConnectionObservable() }

    @Deprecated(message = "Use internetConnectionObservable")
    val serverReachable by lazy { buildServerReachable() }

    /**
     * Built once, but the Completable it holds re-checks the connection each time it is subscribed
     * (see buildServerReachableOrException).
     */
    val serverReachableOrException by lazy { buildServerReachableOrException() }

    /** Simple, logging, never ending subscription to get an hot observeable for the whole app lifetime. See [observeDefaultNetworkCompat] */
    val defaultConnectionState: Disposable =
        observeDefaultNetworkCompat
            .map { it.toString() }
            .distinctUntilChanged()
            .doOnNext { Log.r(TAG, "Connectivity: $it") }
            .ignoreElements()
            .doOnError { e ->
                if (e is CompositeException) {
                    // As in resetWiFi, nested causes are logged one by one. retry() resubscribes
                    // to observeDefaultNetworkCompat, so logging resumes after any error.
                    Log.w(TAG, "Connectivity" + ": error: " + e.message)
                    for (nestedException in e.exceptions) {
                        Log.w(TAG, "  \\--> Connectivity" + ": error " + nestedException.message, nestedException)
                    }
                } else {
                    Log.w(TAG, "Connectivity" + ": error: " + e, e)
                }
            }
            .retry()
            .let {
                // Logging of subscribe and dispose is added only when canLog is true. The
                // subscription itself always exists, because the subscribe call below sits outside
                // these branches.
                if (canLog) {
                    it.doOnSubscribe {
                        Log.v(TAG, "Connectivity" + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
                } else {
                    it
                }
            }
            .let { if (canLog) it.doOnDispose { Log.v(TAG, "Connectivity" + " [Disposed]") } else it }
            .subscribe({
                Log.d(TAG, "Connectivity" + ": completed")
            }) { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "Connectivity" + ": error: " + e.message)
                    for (nestedException in e.exceptions) {
                        Log.w(TAG, "  \\--> Connectivity" + ": error " + nestedException.message, nestedException)
                    }
                } else {
                    Log.w(TAG, "Connectivity" + ": error: " + e, e)
                }
            }

    /**
     * A getter with no backing field, so initializers declared above it can call it. Each access
     * reads CFApp.storedContext again.
     */
    private val context: Context get() = CFApp.storedContext

    /**
     * Uses the legacy active-network info. Returns (isConnected, typeName) for the active network,
     * or (false, "NONE") when there is none.
     */
    internal fun connectedNetwork(): Pair<Boolean, String> = connectivityManager.activeNetworkInfo?.let { (it.isConnected to it.typeName) } ?: (false to "NONE")

    /**
     * A getter, so each access builds a new mapped chain on the shared stream. Only a
     * ModernNetworkUpdate whose isValidated is true maps to true; Unavailable and any other state
     * map to false.
     */
    val modernHasValidNet: Observable<Boolean>
        get() = observeDefaultNetworkCompat.map { (it as? NetworkState.ModernNetworkUpdate)?.isValidated == true }

    /**
     * On Android Q and later, checks whether the active network has the VPN transport.
     * Otherwise, or without capabilities, looks for an active tun, ppp or pptp network interface.
     */
    private fun oldCheckVPN() = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // run yields null when no capabilities are returned, and the elvis then falls back to the
        // interface scan. A non-null false on Q and later skips the scan. The scan matches names
        // by substring, so an up interface named "tun0" gives true.
        activeNetwork?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        }
    } else null)
        ?: NetworkInterface.getNetworkInterfaces()
            .asSequence()
            .any { ni ->
                return@any ni.isUp && (ni.name.contains("tun") || ni.name.contains("ppp") || ni.name.contains("pptp"))
            }

    /**
     * defer creates the observable from WifiConnectionCheck again for each subscriber, so every
     * subscription checks against the given list afresh.
     */
    fun isConnectedToWifi(wifis: List<String>?): Observable<ConnectedToRequiredWiFi> = Observable.defer(WifiConnectionCheck(wifis))

    /**
     * Each connection item maps to an inner Completable, so the first disconnected item errors
     * with NoActiveNetworkConnection. The result completes only if the connection stream completes
     * without such an item.
     */
    internal fun networkConnectionOrExceptionObservable(): Completable = networkConnectionObservable
        .flatMapCompletable { if (it.first) Completable.complete() else Completable.error(NoActiveNetworkConnection()) }

    /**
     * Waits for the first true value. firstOrError signals NoSuchElementException if the stream
     * completes without ever emitting true.
     */
    fun withInternet(): Single<Boolean> = internetConnectionObservable.filter { it }.firstOrError()
    fun withInternetCompletable(): Completable = withInternet().ignoreElement()

    /**
     * Requests https://clients3.google.com/generate_204.
     * Should respond with HTTP 204 No Content. But if a captive portal is present it redirects to it.
     */
    internal fun googleReachable(): Single<NetworkTestResult> =
        Single
            .create<NetworkTestResult> { emitter ->
                val url = "https://clients3.google.com/generate_204"
                Log.d(TAG, "Trying to reach $url")
                // openConnection sits outside the try. An exception there becomes an error of the
                // Single through create, while every failure inside the try becomes NETWORK_ERROR.
                val urlc = (URL(url).openConnection() as HttpsURLConnection)
                try {
                    urlc.setRequestProperty("User-Agent", "Android")
                    urlc.setRequestProperty("Connection", "close")
                    // Connect and read each time out after 2 seconds, so one probe takes at most
                    // about 4 seconds of waiting.
                    urlc.connectTimeout = 2000
                    urlc.readTimeout = 2000
                    urlc.connect()
                    // Only 204 with a zero body length counts as OK. Any other answer, such as a
                    // 200 with a page or a redirect, is reported as CAPTIVE_PORTAL.
                    // HttpURLConnection reports -1 when the length header is absent, so a 204
                    // without one also lands in CAPTIVE_PORTAL.
                    if (urlc.responseCode == 204 && urlc.contentLength == 0) {
                        emitter.onSuccess(NetworkTestResult.OK)
                    } else {
                        emitter.onSuccess(NetworkTestResult.CAPTIVE_PORTAL)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error checking internet connection: $e")
                    // Failures are turned into a value, not an error, so callers such as
                    // combineLatest keep running.
                    emitter.onSuccess(NetworkTestResult.NETWORK_ERROR)
                }
            }
            .subscribeOn(Schedulers.io())

    /**
     * The three outcomes of one Google probe, as classified by googleReachable.
     */
    enum class NetworkTestResult {
        OK,
        NETWORK_ERROR,
        CAPTIVE_PORTAL
    }

    /**
     * concatMap runs each timer only after the previous one fired, so the delays add up: probes
     * start at about 2, 4, 6, 8 and 10 seconds, then 20, 30, 40, 50 and 60 seconds, and so on.
     * switchMapSingle cancels a probe still running when the next tick arrives. takeUntil passes
     * the first OK downstream and then completes, so probing stops there.
     */
    private fun getGoogleReachableXPTO(): Observable<NetworkTestResult> =
        infiniteFlowable(2, 2, 2, 2, 2, 10, 10, 10, 10, 10, 20, 20, 20, 30, 30, 60)
            .concatMap(googleReachableXPTOAttempt())
            .switchMapSingle(googleReachableXPTOSingle())
            .takeUntil(googleReachableXPTOStop())
            .toObservable()

    /** Waits [delay] seconds before the next probe of Google. */
    private fun googleReachableXPTOAttempt(): io.reactivex.functions.Function<Long, Flowable<Long>> =
        io.reactivex.functions.Function { delay -> Flowable.timer(delay, TimeUnit.SECONDS) }

    /** Probes Google once; a newer attempt replaces a probe still running. */
    private fun googleReachableXPTOSingle(): io.reactivex.functions.Function<Long, Single<NetworkTestResult>> =
        io.reactivex.functions.Function { googleReachable() }

    /** Probing ends once Google answered as expected. */
    private fun googleReachableXPTOStop(): io.reactivex.functions.Predicate<NetworkTestResult> =
        io.reactivex.functions.Predicate { it == NetworkTestResult.OK }

    /**
     * From Android N the default network's own capabilities say whether it works. Before N, the
     * connection is combined with probes of Google and the backoffice ([CombinedNetworkState]).
     */
    private fun buildObserveDefaultNetworkCompat(): Observable<NetworkState> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the callback-based stream is returned as it is, without the
            // replayingShare applied below.
            observeDefaultNetwork
        } else {
            // switchMap drops running probes whenever a new connection item arrives, so each probe
            // set belongs to the latest connection.
            networkConnectionObservable
                .switchMap { connection ->
                    if (!connection.first) {
                        // A disconnected item gives a single Unavailable, and no probes run.
                        Observable.just<NetworkState>(NetworkState.Unavailable)
                    } else {
                        // Both sources start with an empty Optional, so combineLatest emits at
                        // once with both results unknown, then again on each new result. Example:
                        // right after a connected item comes apply(connection, empty, empty);
                        // about 2 seconds later comes apply(connection, google result, empty); the
                        // backoffice result arrives whenever its retried ping settles.
                        // replayingShare shares one probe set among all subscribers and replays
                        // the latest state to new ones.
                        Observable.combineLatest(
                            getGoogleReachableXPTO().map { Optional(it) }.startWith(Optional<NetworkTestResult>(null)),
                            getBackofficeReachableXPTO().toObservable().map { Optional(it) }.startWith(Optional<Boolean>(null)),
                            io.reactivex.functions.BiFunction<Optional<NetworkTestResult>, Optional<Boolean>, NetworkState> { google, backoffice ->
                                CombinedNetworkState.apply(connection, google, backoffice)
                            })
                    }
                }
                .replayingShare()
        }

    /** Whether the backoffice answers, checked again on each change of the internet connection. */
    private fun buildServerReachable(): Observable<Boolean> =
        internetConnectionObservable
            .switchMapSingle { online ->
                if (online) pingBackoffice().toSingleDefault(true).onErrorReturnItem(false) else Single.just(false)
            }
            .distinctUntilChanged()
            .replayingShare()

    /** Completes when the backoffice answers; errors without a network connection or an answer. */
    private fun buildServerReachableOrException(): Completable =
        Completable.defer {
            // The connection is checked at subscribe time, not when the lazy property is built. A
            // missing network fails fast without any HTTP request.
            if (connectedNetwork().first) pingBackoffice() else Completable.error(NoActiveNetworkConnection())
        }

    /** Returns true if Backoffice is reachable, retrying with delays, or false if pinging it fails. */
    private fun getBackofficeReachableXPTO(): Single<Boolean> =
        pingBackoffice()
            .retryWithDelaysInf(TimeUnit.SECONDS, longArrayOf(1, 2, 2, 5, 5, 10, 10, 15, 30, 60), TAG, "Attempt to reach Backoffice")
            .toSingleDefault(true)
            .onErrorReturnItem(false)

    /** Pings the backoffice. Completes if it successfully got the expected response. If not, it will error. */
    internal fun pingBackoffice(): Completable =
        if (AppObservables.build.server == Server.Prod) ping(BACKOFFICE, 200) else ping(QA_BACKOFFICE, 200)

    /** Pings the target assuming it returns the expected status code.
     * Errors if the status code is different. */
    fun ping(url: String, expectation: Int): Completable = ping(url, IntRange(expectation, expectation))

    /**
     * Sends a HEAD request to the url.
     * Completes if the status code is within the expectation (200..399 unless provided), errors otherwise.
     */
    fun ping(url: String, expectation: IntRange = 200..399): Completable {
        // Every log line and error message of this ping starts with this prefix, so the logs can
        // be matched to the url.
        val prefix = "PING '$url'"
        return Completable
            .create { emitter ->
                check(!CodeUtils.isMainThread()) { "Is On Main Thread!" }
                Log.v(TAG, prefix + "...")
                val urlc = (URL(url).openConnection() as HttpsURLConnection)

                // HEAD asks only for the status line and headers, so no body is downloaded.
                urlc.requestMethod = "HEAD"
                urlc.connectTimeout = 2000
                urlc.readTimeout = 2000
                urlc.setRequestProperty("Connection", "close")
                urlc.setRequestProperty("User-Agent", "Ping by ExampleApp Android")

                // Reading responseCode connects and blocks. A timeout, DNS failure or TLS failure
                // throws here, and create turns it into an error.
                val responseCode = urlc.responseCode

                // Example with the default range 200..399: a 301 completes and a 404 errors. The
                // Int overload uses 200..200, so only 200 completes.
                if (responseCode in expectation) {
                    emitter.onComplete()
                } else {
                    // tryOnError reports nothing once the subscriber has disposed, so a late
                    // failure does not reach the global RxJava error handler.
                    emitter.tryOnError(UnexpectedResponseCodeException("$prefix returned unexpected status code: $responseCode"))
                }
            }
            .subscribeOn(Schedulers.io())
            .doOnComplete { Log.d(TAG, prefix + " successful.") }
            .doOnError { Log.w(TAG, prefix + " Failed: " + it) }
    }
}

/**
 * Produces retry delays in seconds, one per request: 0, 1, 5, 10, 30, then 60, 120 and so on up to
 * 540 for states 5 to 13, then 600 for every later state. generate emits only when requested, so
 * zipWith draws one delay per error.
 */
fun infiniteSecondObservable(): Flowable<Long> {
    return Flowables.generate(
        { 0L },
        { from, emitter ->
            emitter.onNext(
                when (from) {
                    0L -> 0L
                    1L -> 1L
                    2L -> 5L
                    3L -> 10L
                    4L -> 30L
                    in 5..13 -> (from - 4) * 60
                    else -> 10L * 60
                }
            )
            // The new state is the next index into the table above, so each request moves one step
            // along the sequence.
            from + 1
        }
    )
}

/**
 * Produces retry delays 0, 1 and 5, then 10 for every later request. The Single and Completable
 * retryWithInternet default to minutes.
 */
fun infiniteMinuteObservable(): Flowable<Long> {
    return Flowables.generate(
        { 0L },
        { from, emitter ->
            emitter.onNext(
                when (from) {
                    0L -> 0L
                    1L -> 1L
                    2L -> 5L
                    else -> 10L
                }
            )
            // State advances by one per emitted delay; from index 3 on, the value stays at 10.
            from + 1
        }
    )
}

/**
 * Emits 0, 1, 2 and so on, one value per request, with no upper bound other than Long overflow.
 */
fun infiniteLongObservable(): Flowable<Long> = Flowables.generate(
    { 0L }, { from, emitter ->
        emitter.onNext(from)
        from + 1
    }
)

/**
 * The delays are finite, so at most one retry is made per given delay before the zipped retry
 * signal runs out.
 */
fun <T> Single<T>.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit,
    vararg delays: Long
): Single<T> = retryWithInternet(TAG, message, timeUnit, Flowable.fromIterable(delays.asIterable()))

/**
 * Completable counterpart of the vararg overload above, with the same limit of one retry per
 * delay.
 */
fun Completable.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit,
    vararg delays: Long
): Completable = retryWithInternet(TAG, message, timeUnit, Flowable.fromIterable(delays.asIterable()))

fun <T> Single<T>.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.MINUTES,
    delayEmitter: Flowable<Long> = infiniteMinuteObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            // After the delay, debounce passes a connectivity value only once 10 seconds go by
            // without a newer one, and filter waits for true. That first true item makes retryWhen
            // resubscribe. Example with the default minutes sequence: the first error waits 0
            // minutes plus stable internet, the second waits 1 minute plus stable internet. While
            // offline it keeps waiting and never gives up.
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.internetConnectionObservable
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun Completable.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.MINUTES,
    delayEmitter: Flowable<Long> = infiniteMinuteObservable()
): Completable = this.retryWhen { attempts ->
    attempts
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            // Same wait as the Single variant: the delay, then 10 seconds of unchanged
            // connectivity that is true, before the Completable is subscribed again.
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.internetConnectionObservable
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun <T> Single<T>.retryWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            // Same as retryWithInternet, but the default delays are in seconds: 0 s, 1 s, 5 s, 10
            // s, 30 s, then whole minutes.
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.internetConnectionObservable
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun <T> Single<T>.retryIoExceptionsWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts
        .map { e ->
            if (e is IOException || e is HttpException) {
                // Only IOException and HttpException go on to be retried.
                e
            } else {
                // Throwing inside map errors the retry signal, and retryWhen passes that error
                // downstream, so any other exception ends the retries at once.
                throw e
            }
        }
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            // For retriable errors, the wait is the same as in retryWithInternetSecs: the delay,
            // then internet that stays true for 10 seconds.
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.internetConnectionObservable
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun <T> Maybe<T>.retryIoExceptionsWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Maybe<T> = this.retryWhen { attempts ->
    attempts
        .map { e ->
            if (e is IOException || e is HttpException) {
                e
            } else {
                // Same filter as the Single variant: any error other than IOException or
                // HttpException stops retrying and reaches the subscriber.
                throw e
            }
        }
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            Single.timer(delay, timeUnit)
                .flatMap {
                    // A retried Maybe is subscribed again only once internet reports true after
                    // the delay and the 10-second debounce.
                    NetworkObservable.internetConnectionObservable
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun Completable.retryIoExceptionsWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Completable = this.retryWhen { attempts ->
    attempts
        .map { e ->
            if (e is IOException || e is HttpException) {
                e
            } else {
                // Same filter for Completable: errors that are not IOException or HttpException
                // end the retries.
                throw e
            }
        }
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            Single.timer(delay, timeUnit)
                .flatMap {
                    // As in the other variants, the next attempt waits for stable internet after
                    // the delay.
                    NetworkObservable.internetConnectionObservable
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

/**
 * Observes the default network of the device.
 *
 * Emits the current state on subscription, an update whenever the default network's
 * capabilities change, and [NetworkState.Unavailable] when it is lost or unavailable.
 * The callback is unregistered when the subscription is cancelled.
 */
fun ConnectivityManager.observeDefaultNetwork(): Observable<NetworkState> =
    Observable.create { emitter ->
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // Fired for each capability change of the current default network. When the
                // default network switches to another one, the new network's capabilities arrive
                // here too.
                emitter.onNext(NetworkState.ModernNetworkUpdate(network, networkCapabilities))
            }

            override fun onLost(network: Network) {
                // A lost default network is reported as Unavailable, with no Network attached.
                emitter.onNext(NetworkState.Unavailable)
            }

            override fun onUnavailable() {
                emitter.onNext(NetworkState.Unavailable)
            }
        }

        val activeNetwork = activeNetwork
        // Null comes out when there is no active network or it has no capabilities, and both cases
        // fall back to Unavailable. Example: with WiFi active and capabilities known, the first
        // item is ModernNetworkUpdate(wifi network, its capabilities).
        val initialNetworkState = when {
            activeNetwork != null -> {
                val capabilities = getNetworkCapabilities(activeNetwork)
                when (capabilities) {
                    null -> null
                    else -> NetworkState.ModernNetworkUpdate(activeNetwork, capabilities)
                }
            }
            else -> null
        } ?: NetworkState.Unavailable
        emitter.onNext(initialNetworkState)

        // The callback is registered after the initial state is emitted. It reports the current
        // default network once registered, so a change between the two steps is not missed, and
        // callback updates always follow the initial state.
        registerDefaultNetworkCallback(callback)
        // Runs when the subscriber disposes, so the callback stays registered only while the
        // stream has a subscriber.
        emitter.setCancellable { unregisterNetworkCallback(callback) }
    }
