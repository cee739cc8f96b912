/*
 * Adapts RxJava Completable and Single to a bolts Task by subscribing at once and completing a
 * TaskCompletionSource with the value or null; errors are cast to Exception before setError.
 */
package com.zalletra

import bolts.Task
import bolts.TaskCompletionSource
import io.reactivex.Completable
import io.reactivex.Single

fun Completable.toTask(): Task<Unit> = TaskCompletionSource<Unit>().apply { this@toTask.subscribe({ setResult(null) }, { setError(it as Exception?) }) }.task

fun <T : Any?> Single<T>.toTask(): Task<T> = TaskCompletionSource<T>().apply { this@toTask.subscribe({ setResult(it) }, { setError(it as Exception?) }) }.task

fun <T : Any?> Single<T>.toVoidTask(): Task<Void> = TaskCompletionSource<Void>().apply { this@toVoidTask.subscribe({ setResult(null) }, { setError(it as Exception?) }) }.task
