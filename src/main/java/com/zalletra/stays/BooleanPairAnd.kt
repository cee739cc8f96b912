/*
 * Combines two boolean values into one that is true only when both are true.
 */
package com.zalletra.stays

import io.reactivex.functions.BiFunction

internal class BooleanPairAnd : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(t1: Boolean, t2: Boolean): Boolean {
        return t1 && t2
    }
}
