/*
 * Maps an enabled flag to work: true gives a 30-second fetch loop, false a Completable that never
 * terminates.
 */
package com.zalletra.guestassistant.requests

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class PollWhenEnabled(val repository: RequestsRepositoryV2) : Function<Boolean, CompletableSource> {
    override fun apply(enabled: Boolean): CompletableSource = if (enabled) {
        // First tick fires at once; each new tick disposes a fetch still running, and one fetch
        // error ends polling.
        Observable.interval(0, 30, TimeUnit.SECONDS).switchMapCompletable(FetchLatestAndNotes(repository))
    } else {
        Completable.never()
    }
}
