/*
 * Gives true only for a validated NetworkUpdate; every other state maps to false.
 */
package com.zalletra.app

import io.reactivex.functions.Function

internal object ModernHasValidNet : Function<NetworkState, Boolean> {
    override fun apply(it: NetworkState): Boolean = (it as? NetworkState.NetworkUpdate)?.isValidated ?: false
}
