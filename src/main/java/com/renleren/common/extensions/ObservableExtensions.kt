/*
 * Adds RxJava 2 extension functions used across the app: logging hooks that write each event as a
 * tagged console line, default subscribe helpers that log events instead of leaving them
 * unhandled, retry policies with fixed, growing or listed delays, scheduler shortcuts, timeouts
 * that replace errors with a TimeoutException, and small conversion and combination helpers. The
 * debugLog, logSubscribe and logDispose operators check Log.isConsoleLogging() once, when the
 * chain is built, and return the source unchanged when it is off. The retry helpers share one
 * scheme: each upstream error is zipped with the next delay from a list or generator, a timer of
 * that length triggers the resubscription, and a negative sentinel or a false retryIf turns the
 * error into the final failure. The subscribe-with-retry helpers add logSubscribe and logDispose
 * after the retry, so those lines appear once per outer subscription rather than once per attempt.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.Completable
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function4
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Timed
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration

/**
 * Builds a Consumer that logs each item at debug level through its toString(); logNext and
 * logCompleted differ only in the label put in brackets.
 */
fun <T> logSuccess(tag: String, msg: String): Consumer<T> = Consumer { Log.d(tag, msg + " [Success: ${it.toString()}]") }
fun <T> logNext(tag: String, msg: String): Consumer<T> = Consumer { Log.d(tag, msg + " [Next: ${it.toString()}]") }
/**
 * Unlike dLogError below, this logs at warn level and also passes the throwable itself as the
 * third argument.
 */
fun <T : Throwable> logError(tag: String, msg: String): Consumer<T> = Consumer { Log.w(tag, msg + " [Error: ${it.toString()}]", it) }
fun logCompleted(tag: String, msg: String): Action = Action { Log.d(tag, msg + " [Completed]") }


/**
 * Plain log calls for use inside lambdas; each formats its line as "msg [Label: value]" and
 * returns whatever the Log call returns.
 */
fun <T> dLogNext(tag: String, msg: String, it: T) = Log.d(tag, "$msg [Next: $it]")
fun <T> dLogSuccess(tag: String, msg: String, it: T) = Log.d(tag, "$msg [Success: $it]")
fun dLogError(tag: String, msg: String, it: Throwable) = Log.d(tag, "$msg [Error: $it]")
fun wLogError(tag: String, msg: String, it: Throwable) = Log.w(tag, "$msg [Error: $it]", it)
fun vLogCompleted(tag: String, msg: String) = Log.v(tag, "$msg [Completed]")
fun dLogCompleted(tag: String, msg: String) = Log.d(tag, "$msg [Completed]")
fun vLogDisposed(tag: String, msg: String) = Log.v(tag, "$msg [Disposed]")
/**
 * Appends " [MainThread]" when CodeUtils.isMainThread() is true at subscribe time, showing on
 * which thread a chain was subscribed.
 */
fun vLogSubscribe(tag: String, msg: String) = Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")

/**
 * Drops null items and casts the rest to non-null, so an upstream of (1, null, 2) emits 1 then 2;
 * the filter before it means the !! does not throw.
 */
fun <T : Any> Observable<T?>.unwrap(): Observable<T> = filter { it != null }.map { it!! }

/**
 * Runs f per item and turns a null result into an empty Maybe, which flatMapMaybe skips; each
 * inner Maybe is already resolved, so results keep the upstream order.
 */
inline fun <T, R : Any> Observable<T>.mapNotNull(crossinline f: (T) -> R?): Observable<R> {
    return flatMapMaybe { f(it).toRxMaybe() }
}

/**
 * A null result from f completes the returned Maybe empty instead of failing, which is why the
 * type changes from Single to Maybe.
 */
inline fun <T, R : Any> Single<T>.mapNotNull(crossinline f: (T) -> R?): Maybe<R> {
    return flatMapMaybe { f(it).toRxMaybe() }
}

inline fun <T, R : Any> Maybe<T>.mapNotNull(crossinline f: (T) -> R?): Maybe<R> {
    return flatMap { f(it).toRxMaybe() }
}

/**
 * Unlike mapNotNull, null results are kept as Optional(null) items, so every upstream item yields
 * exactly one output.
 */
inline fun <T, R> Observable<T>.mapOptional(crossinline f: (T) -> R?): Observable<Optional<R?>> = map { Optional(f(it)) }
inline fun <T, R> Single<T>.mapOptional(crossinline f: (T) -> R?): Single<Optional<R?>> = map { Optional(f(it)) }

/**
 * Each CharSequence is converted to a String before trimming, so the output items are Strings.
 */
fun Observable<CharSequence>.trim() = map { it.toString().trim() }

//region Default Subscribe

fun <T> Observable<T>.subscribeDebugLogs(tag: String, msg: String): Disposable = debugLog(tag, msg)
        .subscribe()

/**
 * Consumes the stream only for logging: items, the error and completion are each written with the
 * same tag and msg. Because an onError consumer is supplied, errors are logged here rather than
 * sent to the global RxJava error handler.
 */
fun <T> Observable<T>.subscribeLogs(tag: String, msg: String): Disposable = logSubscribe(tag, msg)
        .subscribe(logNext(tag, msg), logError(tag, msg), logCompleted(tag, msg))

/**
 * A getter, so the console-logging setting is read anew at each access rather than cached once.
 */
val canLog get() = Log.isConsoleLogging()

/**
 * The canLog check runs when the operator is applied, not per subscription: a chain built while
 * logging is off never logs its subscriptions, even if logging is turned on later.
 */
fun <T> Observable<T>.logSubscribe(tag: String, msg: String) = if (canLog) doOnSubscribe { vLogSubscribe(tag, msg) } else this
fun <T> Flowable<T>.logSubscribe(tag: String, msg: String) = if (canLog) doOnSubscribe { vLogSubscribe(tag, msg) } else this
fun <T> Single<T>.logSubscribe(tag: String, msg: String) = if (canLog) doOnSubscribe { vLogSubscribe(tag, msg) } else this
fun <T> Maybe<T>.logSubscribe(tag: String, msg: String) = if (canLog) doOnSubscribe { vLogSubscribe(tag, msg) } else this
fun Completable.logSubscribe(tag: String, msg: String) = if (canLog) doOnSubscribe { vLogSubscribe(tag, msg) } else this

//<editor-fold desc="onDispose">
fun <T> Observable<T>.logDispose(tag: String, msg: String) = if (canLog) doOnDispose { vLogDisposed(tag, msg) } else this
fun <T> Single<T>.logDispose(tag: String, msg: String) = if (canLog) doOnDispose { vLogDisposed(tag, msg) } else this
fun <T> Maybe<T>.logDispose(tag: String, msg: String) = if (canLog) doOnDispose { vLogDisposed(tag, msg) } else this
fun Completable.logDispose(tag: String, msg: String) = if (canLog) doOnDispose { vLogDisposed(tag, msg) } else this

//</editor-fold>


fun <T> Observable<T>.subscribeErrors(tag: String, msg: String): Disposable = logSubscribe(tag, msg)
        .subscribe(Functions.emptyConsumer(), logError(tag, msg), logCompleted(tag, msg))

/**
 * Drops all items and, after an error, resubscribes at once with no delay up to 10 times, so the
 * upstream can be subscribed 11 times. The first doOnError logs every failure, the second logs
 * only once the retries are used up, and the final onError consumer logs that same error again.
 */
fun <T> Observable<T>.subscribeRetryOnError(tag: String, msg: String): Disposable = ignoreElements()
        .doOnError(logError(tag, msg))
        .retry(10)
        .doOnError(logError(tag, "$msg [retries exhausted]"))
        .logSubscribe(tag, msg)
        .logDispose(tag, msg)
        .subscribe(logCompleted(tag, msg), logError(tag, msg))

/**
 * Same chain as subscribeRetryOnError but with an unlimited retry(): an upstream that fails at
 * once on every subscription is resubscribed again and again with no delay between attempts.
 */
fun <T> Observable<T>.subscribeInfRetryOnError(tag: String, msg: String): Disposable = ignoreElements()
        .doOnError(logError(tag, msg))
        .retry()
        .logSubscribe(tag, msg)
        .logDispose(tag, msg)
        .subscribe(logCompleted(tag, msg), logError(tag, msg))

/**
 * A Maybe ends with success, an empty completion or an error, and each outcome gets its own
 * logger.
 */
fun <T> Maybe<T>.subscribeLogs(tag: String, msg: String) =
        logSubscribe(tag, msg).logDispose(tag, msg).subscribe(logSuccess(tag, msg), logError(tag, msg), logCompleted(tag, msg))

/**
 * Items are discarded through Functions.emptyConsumer(); only the error and the empty completion
 * are logged.
 */
fun <T> Maybe<T>.subscribeErrors(tag: String, msg: String): Disposable =
        logSubscribe(tag, msg).logDispose(tag, msg).subscribe(Functions.emptyConsumer(), logError(tag, msg), logCompleted(tag, msg))!!

fun <T> Single<T>.subscribeLogs(tag: String, msg: String): Disposable =
        logSubscribe(tag, msg).logDispose(tag, msg).subscribe(logSuccess(tag, msg), logError(tag, msg))

fun <T> Single<T>.subscribeErrors(tag: String, msg: String): Disposable = logSubscribe(tag, msg)
        .logDispose(tag, msg)
        .subscribe(Functions.emptyConsumer(), logError(tag, msg))

@Suppress("CheckResult")
fun Completable.subscribeLogs(tag: String, msg: String): Disposable = logSubscribe(tag, msg)
        .logDispose(tag, msg)
        .subscribe(logCompleted(tag, msg), logError(tag, msg))
@Suppress("CheckResult")
fun Completable.subscribeErrors(tag: String, msg: String): Disposable = logSubscribe(tag, msg)
        .logDispose(tag, msg)
        .subscribe(Functions.EMPTY_ACTION, logError(tag, msg))

/**
 * Completable counterpart of the Observable version: 10 immediate retries, a separate log line
 * once they run out, and subscribe and dispose lines logged once per outer subscription.
 */
@Suppress("CheckResult")
fun Completable.subscribeRetryOnError(tag: String, msg: String): Disposable =
        doOnError(logError(tag, msg))
                .retry(10)
                .doOnError(logError(tag, "$msg [retries exhausted]"))
                .logSubscribe(tag, msg)
                .logDispose(tag, msg)
                .subscribe(logCompleted(tag, msg), logError(tag, msg))

/**
 * Retries without limit through retryWithFlowable with MILLISECONDS and the default generator, so
 * the waits before attempts are 0, 1, 5, 10, 30, 60, 120 ms and then 60 ms more each time; that
 * generator never ends, so the -1 sentinel internalRetry appends is never reached.
 */
@Suppress("CheckResult")
fun Completable.subscribeInfRetryOnError(tag: String, msg: String): Disposable =
        doOnError(logError(tag, msg))
                .retryWithFlowable(tag, msg, TimeUnit.MILLISECONDS)
                .logSubscribe(tag, msg)
                .logDispose(tag, msg)
                .subscribe(logCompleted(tag, msg), logError(tag, msg))

//endregion Default Subscribe

//region General utility functions

fun Completable.onErrorLogAndComplete(tag: String, msg: String) =
        doOnError { error -> Log.w(tag, "$msg Error -> Completing.", error) }.onErrorComplete()!!

/**
 * Every error is logged at warn level with the throwable and then replaced by an empty completion,
 * so downstream never sees onError.
 */
fun <T> Maybe<T>.onErrorLogAndComplete(tag: String, msg: String) =
        doOnError { error -> Log.w(tag, "$msg Error -> Completing.", error) }.onErrorComplete()!!

/** This method swallows errors. It will not notify you. Please use the one with logging. Also, this does not retry!
 */
@Deprecated("This swallows errors. Use the one with logs. Also, this does not retry!")
fun <T> Observable<T>.ignoreElementsAndErrors() = map { Unit }.onErrorReturnItem(Unit).ignoreElements()!!

/**
 * Each item becomes Unit only so that onErrorReturnItem type-checks; ignoreElements then drops it,
 * so an error ends as a plain completion after a debug log line.
 */
fun <T> Observable<T>.ignoreElementsAndErrors(tag: String, msg: String) =
        map { Unit }
                .doOnError(Consumer { Log.d(tag, "$msg [Error: $it]") })
                .onErrorReturnItem(Unit).ignoreElements()!!

/**
 * After the debug log line the error is replaced by Observable.empty(), so subscribers see
 * onComplete; items emitted before the error are still delivered.
 */
fun <T> Observable<T>.onErrorComplete(tag: String, msg: String) =
        doOnError(Consumer { Log.d(tag, "$msg [Error: $it]") }).onErrorResumeNext(Observable.empty())!!

//endregion

//<editor-fold desc="map Errors">
fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> = onErrorResumeNext { err -> Single.error<T>(mapper(err)) }
/**
 * The mapper receives the original error and its result becomes the new error; nothing is
 * recovered, only the error that downstream sees changes.
 */
fun <T> Maybe<T>.mapError(mapper: (Throwable) -> Throwable): Maybe<T> = onErrorResumeNext { err: Throwable? -> Maybe.error(mapper(err!!)) }
fun Completable.mapError(mapper: (Throwable) -> Throwable): Completable = onErrorResumeNext { err: Throwable? -> Completable.error(mapper(err!!)) }
fun <T> Observable<T>.mapError(mapper: (Throwable) -> Throwable): Observable<T> = onErrorResumeNext { err: Throwable? -> Observable.error(mapper(err!!)) }
//</editor-fold>

inline fun <T> singleAsync(noinline callable: () -> T): Single<T> = Single.fromCallable(callable).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())


//<editor-fold desc="Debug Logs">

fun <T> debugLogOnEach(tag: String, msg: String, notification: Notification<T>): Int = when {
    // The when result is the Log call's return value, which is why the function is typed Int; a
    // notification of none of the three kinds throws NotImplementedError.
    notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
    notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
    notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
    else -> throw NotImplementedError()
}

/**
 * Same as the version above, except that f formats onNext values; value!! does not throw here
 * because an onNext notification always carries a value.
 */
fun <T> debugLogOnEach(tag: String, msg: String, notification: Notification<T>, f: (T) -> String): Int = when {
    notification.isOnNext -> Log.d(tag, "$msg [Next: ${f(notification.value!!)}]")
    notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
    notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
    else -> throw NotImplementedError()
}

/**
 * Logs through a caller-given function instead of Log and has no isConsoleLogging check, so these
 * lines are produced whether or not console logging is on.
 */
fun <T> Observable<T>.debugLog(logger: (String) -> Unit): Observable<T> = this.doOnSubscribe { logger("[Subscribe]") }
        .doOnDispose { logger("[Dispose]") }
        .doOnEach {
            logger(
                    when {
                        it.isOnNext -> "[Next: ${it.value!!}]"
                        it.isOnError -> "[Error: ${it.error}]"
                        it.isOnComplete -> "[Complete]"
                        else -> throw NotImplementedError()
                    }
            )
        }

/**
 * Completable has no doOnEach, so each lifecycle event is hooked separately; the messages match
 * the Observable version.
 */
fun Completable.debugLog(logger: (String) -> Unit): Completable = this.doOnSubscribe { logger("[Subscribe]") }
        .doOnComplete { logger("[Complete]") }
        .doOnError { logger("[Error: $it]") }
        .doOnDispose { logger("[Dispose]") }


fun <T> Observable<T>.debugLog(tag: String, msg: String): Observable<T> =
        if (Log.isConsoleLogging())
            /**
             * Hooks are added only if console logging is on when the chain is built; otherwise the
             * source itself is returned, so disabled logging adds no operators at all.
             */
            doOnEach { debugLogOnEach(tag, msg, it) }.logDispose(tag, msg).logSubscribe(tag, msg)
        else this

/**
 * f only shapes the logged text; the items passed downstream are unchanged.
 */
fun <T> Observable<T>.debugLog(tag: String, msg: String, f: (T) -> String): Observable<T> = if (Log.isConsoleLogging())
    this
            .doOnEach { debugLogOnEach(tag, msg, it, f) }
            .logDispose(tag, msg)
            .logSubscribe(tag, msg)
else this

/**
 * No dispose logging here, because logDispose is defined only for Observable, Single, Maybe and
 * Completable.
 */
fun <T> Flowable<T>.debugLog(tag: String, msg: String): Flowable<T> =
        if (Log.isConsoleLogging()) {
            doOnEach { debugLogOnEach(tag, msg, it) }.logSubscribe(tag, msg)
        } else this


/**
 * A Single ends with either success or error, so these two hooks cover every outcome; the Maybe
 * version below adds a third for empty completion.
 */
fun <T> Single<T>.debugLog(tag: String, msg: String): Single<T> =
        if (Log.isConsoleLogging()) doOnSuccess { Log.d(tag, "$msg [Success: ${it.toString()}]") }
                .doOnError { Log.d(tag, "$msg [Error: ${it.toString()}]") }.logDispose(tag, msg).logSubscribe(tag, msg)
        else this

fun <T> Maybe<T>.debugLog(tag: String, msg: String): Maybe<T> =
        if (Log.isConsoleLogging()) doOnSuccess { Log.d(tag, "$msg [Success: ${it.toString()}]") }
                .doOnError { Log.d(tag, "$msg [Error: ${it.toString()}]") }
                .doOnComplete { Log.d(tag, "$msg [Completed]") }
                .logDispose(tag, msg)
                .logSubscribe(tag, msg)
        else this

fun Completable.debugLog(tag: String, msg: String): Completable =
        if (Log.isConsoleLogging()) {
            doOnComplete { Log.d(tag, "$msg [Completed]") }
                    .doOnError { Log.d(tag, "$msg [Error: ${it.toString()}]") }.logDispose(tag, msg).logSubscribe(tag, msg)
        } else this

//</editor-fold>


fun Completable.onErrorLog(tag: String, msg: String) = doOnError { err -> wLogError(tag, msg, err) }!!

/**
 * Logs the error at warn level and shows a toast with msg and the error; doOnError passes the
 * error on, so it still reaches downstream.
 */
@SuppressWarnings("CheckResult")
fun Completable.onErrorLogToast(tag: String, msg: String) =
        doOnError { wLogError(tag, msg, it); CodeUtils.toast("$msg: $it") }

fun <T> Single<T>.onErrorLog(tag: String, msg: String) = doOnError { wLogError(tag, msg, it) }!!

//<editor-fold desc="Retry">


/**
 * Retry with backoff
 */
@Suppress("RedundantLambdaArrow")
inline fun <T> Observable<T>.retryWithBackoff(TAG: String, message: String): Observable<T> =
        retryWhen { attempts ->
            val delaySeconds = Observable.just(5, 10, 20, -1)
            // There are at most three retries, after waits of 5, 10 and 20 seconds. The -1 value
            // passes the next error on.
            Observables.zip(attempts, delaySeconds)
                    .flatMap { input ->
                        val i = input.second
                        // Throwing inside flatMap makes the thrown error the onError of the
                        // handler stream, which retryWhen passes downstream as the final failure
                        // instead of resubscribing.
                        if (i < 0) throw input.first
                        Log.d(TAG, "[Wait $i] $message: ${input.first}")
                        // The timer's single emission is what makes retryWhen resubscribe; until
                        // it fires, the source stays unsubscribed.
                        Observable.timer(i.toLong(), TimeUnit.SECONDS)
                    }
        }!!

/**
 * Retries every error without limit, each time after the same delay; the handler never fails, so
 * errors never reach subscribers.
 */
fun <T> Observable<T>.retryWithDelay(delay: Long, timeUnit: TimeUnit, tag: String? = null, message: String? = null): Observable<T> =
        retryWhen { attempts ->
            attempts.flatMap {
                // Logging happens only when tag is given; message may still be null and is then
                // printed as "null".
                tag?.let { Log.d(it, "$message: Will retry in $delay $timeUnit.") }
                Observable.timer(delay, timeUnit)
            }
        }!!

/**
 * Single.retryWhen hands the handler a Flowable of errors, hence Flowable.timer in this version.
 */
fun <T> Single<T>.retryWithDelay(delay: Long, timeUnit: TimeUnit, tag: String? = null, message: String? = null): Single<T> =
        retryWhen { attempts ->
            attempts.flatMap {
                tag?.let { Log.d(it, "$message: Will retry in $delay $timeUnit.") }
                Flowable.timer(delay, timeUnit)
            }
        }!!

/**
 * [retryIf] returns true if the error should be retried.
 */
fun <T> Single<T>.retryWithDelay(tag: String, msg: String, tries: Int = 20, delay: Long = 1, retryIf: ((Throwable) -> Boolean)? = null): Single<T> =
        retryWhen { errors ->
            errors.zipWith(
                    (1..tries + 1).toList(),
                    BiFunction<Throwable, Int, Throwable> { t, i ->
                        Log.w(tag, "$msg ${if (i <= tries && (retryIf == null || retryIf.invoke(t))) "Retrying" else "Failing"} #$i [$t].")
                        // (1..tries + 1) numbers the attempts for the log. The last number marks
                        // the error that is passed on with no more retries.
                        if (i > tries) throw t
                        // With the defaults tries = 20 and delay = 1, errors #1 to #20 each wait
                        // one minute before a retry and error #21 is thrown above without retry.
                        // The delay unit is always minutes here, whatever the caller has in mind.
                        t
                    })
                    .flatMap { t -> Flowable.timer(delay, TimeUnit.MINUTES).switchMap { if (retryIf == null || retryIf.invoke(t)) Flowable.just(it) else Flowable.error<Long>(t) } }
        }

/**
 * [retryIf] returns true if the error should be retried.
 */
fun Completable.retryWithDelay(tag: String, msg: String, tries: Int = 20, delay: Long = 1, retryIf: ((Throwable) -> Boolean)? = null): Completable =
        retryWhen { errors ->
            errors.zipWith(
                    (1..tries + 1).toList(),
                    BiFunction<Throwable, Int, Throwable> { t, i ->
                        Log.w(tag, "$msg ${if (i <= tries && (retryIf == null || retryIf.invoke(t))) "Retrying" else "Failing"} #$i [$t].")
                        // With tries = 0 the list holds only 1, so the very first error is thrown
                        // here and never retried.
                        if (i > tries) throw t
                        // The error goes on to the delay step below; an error that retryIf rejects
                        // is already logged as Failing, yet it still waits the full delay there
                        // before the switchMap fails with it.
                        t
                    })
                    .flatMap { t ->
                        Flowable.timer(delay, TimeUnit.MINUTES).switchMap { if (retryIf == null || retryIf.invoke(t)) Flowable.just(it) else Flowable.error<Long>(t) }
                    }
        }

/**
 * Produces the default waits for retryWithFlowable: 0, 1, 5, 10, 30, then (state - 4) * 60, that
 * is 60, 120, 180 and so on, growing by 60 without end. The numbers have no unit of their own; the
 * caller's TimeUnit decides, minutes by default.
 */
private fun infiniteMinuteObservable(): Flowable<Long> =
        Flowables.generate({ 0L }) { state, emitter: Emitter<Long> ->
            emitter.onNext(when (state) {
                // A first wait of 0 makes the first retry happen at once.
                0L -> 0L
                1L -> 1
                2L -> 5
                3L -> 10
                4L -> 30
                else -> (state - 4) * 60
            })
            // The initial state comes from a fresh call per subscriber, so a new subscription to
            // the retry chain starts the sequence again at 0.
            state + 1
        }

/**
 * Emits the given delays in order and then keeps repeating the last one.
 */
fun infiniteFlowable(vararg delays: Long): Flowable<Long> {
    // With empty delays, delays.last() throws NoSuchElementException on the first request. For
    // delays (1, 5) the output is 1, 5, 5, 5 and so on.
    return Flowables.generate({ 0 }) { index: Int, emitter: Emitter<Long> ->
        emitter.onNext(if (index < delays.size) delays[index] else delays.last())
        // The index stops at delays.size, so once the array is used up it stays there and the last
        // delay repeats.
        if (index < delays.size) index + 1 else index
    }
}


/**
 * With the endless default generator, retries never run out, because no retryIf is passed here. A
 * finite delayEmitter ends with the -1 that internalRetry appends, so the error after its last
 * delay becomes the failure.
 */
@Suppress("RedundantLambdaArrow")
fun <T> Single<T>.retryWithFlowable(TAG: String, message: String?, timeUnit: TimeUnit = TimeUnit.MINUTES, delayEmitter: Flowable<Long> = infiniteMinuteObservable()): Single<T> =
        retryWhen { attempts -> attempts.internalRetry(delayEmitter, timeUnit, TAG, message) }!!

/**
 * Same policy for Completable; Completable.subscribeInfRetryOnError calls this with milliseconds
 * and the default generator.
 */
@Suppress("RedundantLambdaArrow")
fun Completable.retryWithFlowable(TAG: String, message: String?, timeUnit: TimeUnit = TimeUnit.MINUTES, delayEmitter: Flowable<Long> = infiniteMinuteObservable()): Completable =
        retryWhen { attempts -> attempts.internalRetry(delayEmitter, timeUnit, TAG, message) }!!


/**
 * Retry max.x times with delays specified by delays param
 */
fun <T> Single<T>.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Single<T> =
        retryWhen { attempts -> attempts.internalRetry(delays, timeUnit, tag, message) }!!

/**
 * Like retryWithDelays, but infiniteFlowable repeats the last delay forever, so retries never run
 * out; delays must not be empty, since infiniteFlowable then throws.
 */
fun <T> Single<T>.retryWithDelaysInf(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Single<T> =
        retryWhen { attempts -> attempts.internalRetry(infiniteFlowable(*delays), timeUnit, tag, message) }!!

/**
 * Retry max.x times with delays specified by delays param
 */
fun <T> Observable<T>.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Observable<T> =
        retryWhen { attempts -> attempts.internalRetry(delays, timeUnit, tag, message) }!!

/**
 * For delays (1, 2): error 1 waits 1 unit, error 2 waits 2, and error 3 meets the -1 sentinel and
 * reaches the subscriber; with no delays the first error fails.
 */
fun Completable.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Completable =
        retryWhen { attempts -> attempts.internalRetry(delays, timeUnit, tag, message) }!!

/**
 * Takes the delays as a LongArray placed before the optional tag, unlike the Single version, and
 * spreads it into infiniteFlowable.
 */
fun Completable.retryWithDelaysInf(timeUnit: TimeUnit, delays: LongArray, tag: String? = null, msg: String? = null): Completable =
        retryWhen { attempts -> attempts.internalRetry(infiniteFlowable(*delays), timeUnit, tag, msg) }!!

/**
 * Pairs each error with the next delay; a delay of -1 marks the end of the retries.
 */
fun Observable<Throwable>.internalRetry(delays: LongArray, timeUnit: TimeUnit, TAG: String? = null, message: String? = null, retryIf: ((Throwable) -> Boolean)? = null): Observable<Long> =
        let { attempts ->
            val delaysAndTerminal = Observable.fromIterable(delays.toList()).concatWith(Observable.just(-1L))
            // The zip takes one delay per error, in order; since the -1 is the last delay, any
            // error that comes after the listed delays runs into it.
            val errorsWithDelays = attempts.zipWith(delaysAndTerminal, BiFunction<Throwable, Long, Pair<Throwable, Long>> { error, delay -> error to delay })
            errorsWithDelays.flatMap { (error, delay) ->
                when {
                    // retryIf is checked first, so a rejected error fails even while delays
                    // remain; comparing with == false means a null retryIf lets every error
                    // through to the delay check.
                    retryIf?.invoke(error) == false -> {
                        TAG?.let { wLogError(it, "$message: Failing in Retryif exception", error) }
                        Observable.error<Long>(error)
                    }
                    // Any negative value ends the retries, so a negative entry in the caller's
                    // delays stops them early just as the appended -1 does.
                    delay >= 0 -> {
                        TAG?.let { Log.d(it, "$message: Will retry in $delay $timeUnit.") }
                        Observable.timer(delay, timeUnit)
                    }
                    else -> {
                        // Reached through the sentinel: the error that found no delay left is
                        // emitted as an error, and retryWhen fails with it.
                        TAG?.let { wLogError(it, "$message: Failing max retries", error) }
                        Observable.error<Long>(error)
                    }
                }
            }
        }

/**
 * Overload that takes a generator of delays; with an endless generator the appended -1 is never
 * reached and only retryIf can stop the retries.
 */
fun Flowable<Throwable>.internalRetry(delays: Flowable<Long>, timeUnit: TimeUnit, TAG: String? = null, message: String? = null, retryIf: ((Throwable) -> Boolean)? = null): Flowable<Long> =
        let { attempts ->
            val delaysAndTerminal = delays.concatWith(Flowable.just(-1L))
            val errorsWithDelays = attempts.zipWith(delaysAndTerminal, BiFunction<Throwable, Long, Pair<Throwable, Long>> { error, delay -> error to delay })
            errorsWithDelays.flatMap { (error, delay) ->
                when {
                    retryIf?.invoke(error) == false -> {
                        TAG?.let { wLogError(it, "$message: Failing in Retryif exception", error) }
                        Flowable.error<Long>(error)
                    }
                    delay >= 0 -> {
                        TAG?.let { Log.d(it, "$message: Will retry in $delay $timeUnit.") }
                        Flowable.timer(delay, timeUnit)
                    }
                    else -> {
                        TAG?.let { wLogError(it, "$message: Failing max retries", error) }
                        Flowable.error<Long>(error)
                    }
                }
            }
        }

/**
 * Same steps as the Observable overload, on the Flowable error stream that Single and Completable
 * retryWhen provide.
 */
fun Flowable<Throwable>.internalRetry(delays: LongArray, timeUnit: TimeUnit, TAG: String? = null, message: String? = null, retryIf: ((Throwable) -> Boolean)? = null): Flowable<Long> =
        let { attempts ->
            val delaysAndTerminal = Flowable.fromIterable(delays.toList()).concatWith(Flowable.just(-1L))
            val errorsWithDelays = attempts.zipWith(delaysAndTerminal, BiFunction<Throwable, Long, Pair<Throwable, Long>> { error, delay -> error to delay })
            errorsWithDelays.flatMap { (error, delay) ->
                when {
                    retryIf?.invoke(error) == false -> {
                        TAG?.let { wLogError(it, "$message: Failing in Retryif exception", error) }
                        Flowable.error<Long>(error)
                    }
                    delay >= 0 -> {
                        TAG?.let { Log.d(it, "$message: Will retry in $delay $timeUnit.") }
                        Flowable.timer(delay, timeUnit)
                    }
                    else -> {
                        TAG?.let { wLogError(it, "$message: Failing max retries", error) }
                        Flowable.error<Long>(error)
                    }
                }
            }
        }

//</editor-fold>


fun <T, S> Flowables.generate(initialState: () -> S, generator: (S, Emitter<T>) -> S): Flowable<T> =
        Flowable.generate(Callable { initialState() }, BiFunction<S, Emitter<T>, S> { s, e -> generator(s, e) })

//<editor-fold desc="onThread">

fun <T> Observable<T>.onUiThread() = observeOn(AndroidSchedulers.mainThread())!!
fun <T> Maybe<T>.onUiThread() = observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.onUiThread() = observeOn(AndroidSchedulers.mainThread())
fun Completable.onUiThread() = observeOn(AndroidSchedulers.mainThread())

/**
 * observeOn moves only downstream work to the computation scheduler; upstream work stays on the
 * thread where it was subscribed.
 */
fun <T> Observable<T>.onBgThread() = observeOn(Schedulers.computation())!!
fun <T> Maybe<T>.onBgThread() = observeOn(Schedulers.computation())!!
fun <T> Single<T>.onBgThread() = observeOn(Schedulers.computation())!!
fun Completable.onBgThread() = observeOn(Schedulers.computation())!!

/**
 * subscribeOn chooses where the upstream subscription runs, and with it where a cold source does
 * its work; the io scheduler is meant for blocking calls.
 */
fun <T> Observable<T>.subOnIo() = subscribeOn(Schedulers.io())!!
fun <T> Maybe<T>.subOnIo() = subscribeOn(Schedulers.io())
fun <T> Single<T>.subOnIo() = subscribeOn(Schedulers.io())
fun Completable.subOnIo() = subscribeOn(Schedulers.io())

fun <T> Observable<T>.subOnBg() = subscribeOn(Schedulers.computation())!!
fun <T> Maybe<T>.subOnBg() = subscribeOn(Schedulers.computation())!!
fun <T> Single<T>.subOnBg() = subscribeOn(Schedulers.computation())!!
fun Completable.subOnBg() = subscribeOn(Schedulers.computation())!!

fun <T> Observable<T>.subOnUI() = subscribeOn(AndroidSchedulers.mainThread())!!
fun <T> Maybe<T>.subOnUI() = subscribeOn(AndroidSchedulers.mainThread())!!
fun <T> Single<T>.subOnUI() = subscribeOn(AndroidSchedulers.mainThread())!!
fun Completable.subOnUI() = subscribeOn(AndroidSchedulers.mainThread())!!

/**
 * observeOn comes before doOnNext, so onNext and every operator downstream of it run on the main
 * thread.
 */
inline fun <T> Observable<T>.doOnNextUI(crossinline onNext: (T) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnNext { onNext(it) }!!
inline fun <T> Single<T>.doOnSuccessUI(crossinline onSuccess: (T) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnSuccess { onSuccess(it) }!!
inline fun <T> Maybe<T>.doOnSuccessUI(crossinline onSuccess: (T) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnSuccess { onSuccess(it) }!!
inline fun Completable.doOnCompleteUI(crossinline onComplete: () -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnComplete { onComplete() }!!

/**
 * Because observeOn is applied here, items and completion also move to the main thread, not only
 * the error.
 */
inline fun <T> Observable<T>.doOnErrorUI(crossinline onError: (Throwable) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnError { onError(it) }!!
inline fun <T> Single<T>.doOnErrorUI(crossinline onError: (Throwable) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnError { onError(it) }!!
inline fun <T> Maybe<T>.doOnErrorUI(crossinline onError: (Throwable) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnError { onError(it) }!!
inline fun Completable.doOnErrorUI(crossinline onError: (Throwable) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnError { onError(it) }!!


//</editor-fold>


//<editor-fold desc="Timeouts">

fun <T> Observable<T>.timeout(duration: Duration, tag: String, msg: String) =
        timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS).mapError(mapToTimeoutException(tag, msg))

/**
 * The Duration is cut to whole milliseconds, so 1.9 ms becomes 1 ms. mapError then replaces every
 * error, upstream ones included, with the same TimeoutException.
 */
fun <T> Single<T>.timeout(duration: Duration, tag: String, msg: String) =
        timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS).mapError(mapToTimeoutException(tag, msg))

fun <T> Maybe<T>.timeout(duration: Duration, tag: String, msg: String) =
        timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS).mapError(mapToTimeoutException(tag, msg))

fun Completable.timeout(duration: Duration, tag: String, msg: String) =
        timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS).mapError(mapToTimeoutException(tag, msg))


/**
 * CFDuration supplies its own amount and unit through getLongValue() and asTimeUnit; the error
 * mapping is the same as for Duration.
 */
fun <T> Observable<T>.timeout(duration: CFDuration, tag: String, msg: String) =
        timeout(duration.getLongValue(), duration.asTimeUnit).mapError(mapToTimeoutException(tag, msg))

fun <T> Single<T>.timeout(duration: CFDuration, tag: String, msg: String) =
        timeout(duration.getLongValue(), duration.asTimeUnit).mapError(mapToTimeoutException(tag, msg))

fun <T> Maybe<T>.timeout(duration: CFDuration, tag: String, msg: String) =
        timeout(duration.getLongValue(), duration.asTimeUnit).mapError(mapToTimeoutException(tag, msg))

fun Completable.timeout(duration: CFDuration, tag: String, msg: String) =
        timeout(duration.getLongValue(), duration.asTimeUnit).mapError(mapToTimeoutException(tag, msg))

/**
 * The incoming error is ignored; the new TimeoutException receives only tag and msg, not the
 * original error.
 */
fun mapToTimeoutException(tag: String, msg: String): (Throwable) -> Throwable = { _: Throwable -> TimeoutException(tag, msg) }

//</editor-fold>

/**
 * Like distinctUntilChanged, but an item equal to the previous one is let through again
 * once [timeout] has passed since the last distinct item.
 */
fun <T> Observable<T>.distinctUntilChangedWithTimeout(timeout: Long, unit: TimeUnit): Observable<T> {
    // share() lets the items and the window boundaries come from one upstream subscription instead
    // of two.
    val myShared: Observable<T> = share()
    return myShared.window(
            myShared.distinctUntilChanged().switchMap {
                Observable.timer(timeout, unit)
            }!!
    ).switchMap { it.distinctUntilChanged() }!!
}

/**
 * comparer decides equality both for the boundary and inside each window, so the two agree; it
 * must return true when two items count as equal, which drops the second.
 */
fun <T> Observable<T>.distinctUntilChangedWithTimeout(timeout: Long, unit: TimeUnit, comparer: (T, T) -> Boolean): Observable<T> {
    val myShared: Observable<T> = share()
    return myShared.window(
            myShared.distinctUntilChanged { a, b -> comparer(a, b) }.switchMap {
                Observable.timer(timeout, unit)
            }!!
    ).switchMap { it.distinctUntilChanged { a, b -> comparer(a, b) } }!!
}


//<editor-fold desc="Conversions">

@Suppress("WARNINGS")
fun <T: Any> T?.toRxMaybe() = if (this == null) Maybe.empty<T>() else Maybe.just(this)

/**
 * Wraps the receiver in Single.just; a null receiver makes Single.just throw, since RxJava 2
 * rejects null values.
 */
fun <T> T.toRxSingle() = Single.just(this)

//</editor-fold>


var <T: Any> BehaviorSubject<T>.v: T
    get() = value!!
    set(value) = onNext(value)

/**
 * The AtomicBoolean lives in one Consumer created when doOnFirst is called, so f runs for the
 * first item across all subscriptions of the returned Observable, not once per subscriber.
 */
fun <T> Observable<T>.doOnFirst(f: (T) -> Unit) = doOnNext(object : Consumer<T> {
    val hasRun = AtomicBoolean(false)
    override fun accept(t: T) {
        // compareAndSet lets only one caller switch false to true, so f runs once even if items
        // arrive on several threads.
        if (hasRun.compareAndSet(false, true)) f(t)
    }
})!!


/**
 * switchMap disposes the running inner stream whenever a new Boolean arrives: true calls mapper
 * again, even right after another true, and false switches to Observable.never(), which keeps the
 * result open but silent.
 */
inline fun <T> Observable<Boolean>.flatMapWhenTrue(crossinline mapper: () -> Observable<T>) = switchMap { if (it == true) mapper() else Observable.never() }
inline fun Observable<Boolean>.flatMapWhenTrueCompletable(crossinline mapper: () -> Completable) = switchMapCompletable { if (it == true) mapper() else Completable.never() }
inline fun <T> Observable<Boolean>.flatMapWhenTrueSingle(crossinline mapper: () -> Single<T>) = switchMapSingle { if (it == true) mapper() else Single.never() }
inline fun <T> Observable<Boolean>.flatMapWhenTrueMaybe(crossinline mapper: () -> Maybe<T>) = switchMapMaybe { if (it == true) mapper() else Maybe.never() }


/**
 * Unlike flatMapWhenTrue, false emits Optional(null) at once, so subscribers see when the
 * condition turned off.
 */
fun <T> Observable<Boolean>.flatMapWhenTrueOrNull(mapper: () -> Observable<T>): Observable<Optional<T?>> =
        switchMap {
            if (it == true) mapper().mapOptional<T, T> { value -> value } else Observable.just(Optional<T?>(null))
        }!!

/**
 * Same with a Single per true; a new Boolean disposes a pending Single, and its value is then
 * never emitted.
 */
fun <T> Observable<Boolean>.flatMapWhenTrueOrNullSingle(mapper: () -> Single<T>): Observable<Optional<T?>> =
        switchMapSingle {
            if (it == true) mapper().mapOptional<T, T> { value -> value } else Single.just(Optional<T?>(null))
        }!!

/**
 * Returns the Timed item's time converted to milliseconds.
 */
fun <T> Timed<T>.millis() = time(TimeUnit.MILLISECONDS)


/**
 * onErrorReturn ends the stream after the failure item, so an error arrives as one
 * CFResult.failure followed by completion.
 */
inline fun <T> Observable<T>.toCFResult() = map<CFResult<T>> { CFResult.success(it) }.onErrorReturn { CFResult.failure(it) }!!

inline fun <T> Single<T>.toCFResult() = map<CFResult<T>> { CFResult.success(it) }.onErrorReturn { CFResult.failure(it) }

/**
 * An empty Maybe becomes CFResult.success(null), so the result always emits exactly one item.
 */
inline fun <T> Maybe<T>.toCFResult() = map<CFResult<T?>> { CFResult.success(it) }.defaultIfEmpty(CFResult.success(null)).onErrorReturn { CFResult.failure(it) }

/**
 * Only the first item has a deadline: if the timer fires before it, the stream fails, while later
 * items get Observable.never() as their timeout and may take any time. Any error, upstream ones
 * included, becomes the TimeoutException.
 */
fun <T> Observable<T>.timeoutFirst(delay: CFDuration, tag: String, msg: String) =
        timeout<Long, Unit>(Observable.timer(delay.getLongValue(), delay.asTimeUnit)) { Observable.never<Unit>() }
                .mapError(mapToTimeoutException(tag, msg))

/**
 * startWith emits Optional(null) before subscribing upstream, so subscribers get a value at once.
 */
fun <T> Observable<T>.makeOptionalAndStartWithNull(): Observable<Optional<T?>> = map { Optional<T?>(it) }.startWith(Optional<T?>(null))

fun <T> Observable<Optional<T?>>.startWithNull(): Observable<Optional<T?>> = startWith(Optional<T?>(null))

/**
 * Emits nothing until all four sources have emitted; after that it emits a Quad of the latest
 * values each time any source emits.
 */
@CheckReturnValue
@SchedulerSupport("none")
fun <T1, T2, T3, T4> Observables.combineLatest(source1: Observable<T1>, source2: Observable<T2>, source3: Observable<T3>, source4: Observable<T4>): Observable<Quad<T1, T2, T3, T4>> =
        Observable.combineLatest(
                source1, source2, source3, source4, Function4 { t1: T1, t2: T2, t3: T3, t4: T4 -> Quad(t1, t2, t3, t4) })

/**
 * Each item of this Observable is replaced by the latest value of observable; items that arrive
 * before observable has emitted anything are dropped.
 */
fun <T, R> Observable<T>.replaceWithLatestFrom(observable: Observable<R>): Observable<R> =
        withLatestFrom(observable, BiFunction<T, R, R> { _, latest -> latest })
