/*
 * Defers a Koin lookup of RequestsRepository until invoked, using the Koin instance reached from
 * the given ComponentCallbacks with the stored name, scope and parameters, and returns the result
 * untyped.
 */
package com.zalletra.requests

import android.content.ComponentCallbacks
import com.zalletra.guestassistant.requests.RequestsRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

// Resolves the RequestsRepository instance from Koin.
class RequestsRepositoryResolver(private val callbacks: ComponentCallbacks, private val name: String, private val scope: Scope?, private val parameters: ParameterDefinition) : Function0<Any?> {
    /**
     * Nothing is kept between calls, so each invoke goes back to the instance registry.
     */
    override fun invoke(): Any? {
        return callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, RequestsRepository::class, scope, parameters))
    }
}
