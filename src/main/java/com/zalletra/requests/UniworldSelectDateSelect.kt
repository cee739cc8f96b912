/*
 * Keeps only the excursions whose code equals the given excursion string and wraps each one as
 * RequestFormBuilder.ExcursionForSelect.
 */
package com.zalletra.requests

import com.zalletra.requests.newRequests.Excursion
import io.reactivex.functions.Function

class UniworldSelectDateSelect<T, R>(private val excursion: String) :
    Function<List<Excursion>, List<Any>> {
    override fun apply(list: List<Excursion>): List<Any> {
        // Input order is kept, and no matching code yields an empty list.
        return list
            .asSequence()
            .filter { it.code == excursion }
            .map { RequestFormBuilder.ExcursionForSelect(it) }
            .toList()
    }
}
