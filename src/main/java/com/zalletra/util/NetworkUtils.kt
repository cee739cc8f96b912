package com.zalletra.util

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.app.NetworkObservable
import com.zalletra.app.t
import com.zalletra.common.toSimpleAlertStr
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Whether the app's server can be reached: a network connection first, then the backoffice
 * answering. Fails with [NetworkingUtils.NotConnectedException] without a network and with
 * [NetworkingUtils.ServerUnavailableException] when the server doesn't answer.
 */
object NetworkUtils {

    private val TAG = NetworkUtils::class.java.simpleName

    fun serverAccessibleCompletable(): Completable = Completable.defer {
        if (!NetworkingUtils.isConnectedToANetwork()) {
            Completable.error(NetworkingUtils.NotConnectedException())
        } else {
            NetworkObservable.pingBackoffice()
                    .onErrorResumeNext { Completable.error(NetworkingUtils.ServerUnavailableException(it)) }
        }
    }

    /** True when the server can be reached, false otherwise. */
    fun serverAccessibleSingle(): Single<Boolean> = serverAccessibleCompletable().toSingleDefault(true).onErrorReturnItem(false)

    /** The check as a Task, faulted with the reason when the server can't be reached. */
    fun serverAccessible(): Task<Void> {
        val source = TaskCompletionSource<Void>()
        serverAccessibleCompletable().subscribe({ source.trySetResult(null) }, { source.trySetError(it as? Exception ?: RuntimeException(it)) })
        return source.task
    }

    /**
     * Checks the server and, while it can't be reached, tells the user and lets them try again.
     * With [cancelable] the user may give up, which cancels the task.
     */
    fun checkServerAccessibleWithUserAlerts(activity: Activity, cancelable: Boolean): Task<Void> {
        val source = TaskCompletionSource<Void>()
        check(activity, cancelable, source)
        return source.task
    }

    private fun check(activity: Activity, cancelable: Boolean, source: TaskCompletionSource<Void>) {
        serverAccessibleCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ source.trySetResult(null) }, { error ->
                    Log.i(TAG, "Server not accessible: $error")
                    if (activity.isFinishing) {
                        source.trySetCancelled()
                        return@subscribe
                    }
                    alertFor(activity, error)
                            .setCancelable(false)
                            .setPositiveButton(t("Label_wdaa_retry")) { _, _ -> check(activity, cancelable, source) }
                            .apply { if (cancelable) setNegativeButton(t("Label_wdaa_cancel")) { _, _ -> source.trySetCancelled() } }
                            .show()
                })
    }

    /** As [checkServerAccessibleWithUserAlerts], cancelable, as a Completable; giving up errors it. */
    fun checkServerAccessibleWithUserAlertsCompletable(context: Context): Completable =
            if (context is Activity) {
                Completable.create { emitter ->
                    checkServerAccessibleWithUserAlerts(context, true).continueWith { task ->
                        when {
                            task.isCancelled -> emitter.tryOnError(NetworkingUtils.ServerUnavailableException())
                            task.isFaulted -> emitter.tryOnError(task.error)
                            else -> emitter.onComplete()
                        }
                        null
                    }
                }
            } else {
                serverAccessibleCompletable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { alertFor(context, it).show() }
            }

    private fun alertFor(context: Context, error: Throwable): AlertDialog.Builder =
            if (error is NetworkingUtils.ServerUnavailableException) buildServiceNotAvailable(context)
            else AlertDialog.Builder(context)
                    .setTitle(t("Label_wdaa_no_internet"))
                    .setMessage(error.toSimpleAlertStr())

    /** Tells the user the service can't be reached now. */
    fun buildServiceNotAvailable(context: Context): AlertDialog.Builder =
            AlertDialog.Builder(context)
                    .setTitle(t("Label_wdaa_service_not_available"))
                    .setMessage(t("Label_wdaa_error_occurred_try_later"))
                    .setPositiveButton(t("ok"), null)
}
