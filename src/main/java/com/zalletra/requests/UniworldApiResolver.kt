/*
 * Defers a Koin lookup of UniworldApi until invoked, using the Koin instance reached from the
 * given ComponentCallbacks with the stored name, scope and parameters, and returns the result
 * untyped.
 */
package com.zalletra.requests

import android.content.ComponentCallbacks
import com.zalletra.requests.newRequests.UniworldApi
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

// Resolves the UniworldApi instance from Koin.
class UniworldApiResolver(private val callbacks: ComponentCallbacks, private val name: String, private val scope: Scope?, private val parameters: ParameterDefinition) : Function0<Any?> {
    /**
     * Nothing is kept between calls, so each invoke goes back to the instance registry.
     */
    override fun invoke(): Any? {
        return callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, UniworldApi::class, scope, parameters))
    }
}
