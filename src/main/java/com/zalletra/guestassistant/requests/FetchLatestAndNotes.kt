/*
 * Turns each polling tick into one Completable that fetches latest, then fetches notes only after
 * that completes; the tick value is unused.
 */
package com.zalletra.guestassistant.requests

import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal class FetchLatestAndNotes(val repository: RequestsRepositoryV2) : Function<Long, CompletableSource> {
    override fun apply(tick: Long): CompletableSource {
        return repository.fetchLatest().andThen(repository.fetchNotes())
    }
}
