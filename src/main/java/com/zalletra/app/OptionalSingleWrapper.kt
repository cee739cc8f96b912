/*
 * Wraps each input value in an Optional cast to Optional<R>, as an Rx mapper.
 */
package com.zalletra.app

import com.renleren.common.extensions.Optional
import io.reactivex.functions.Function

internal class OptionalSingleWrapper<T,R> : Function<T, Optional<R>> {
    override fun apply(it: T): Optional<R> {
        return Optional(it) as Optional<R>
    }
}
