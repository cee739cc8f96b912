/*
 * Looks up a RequestsRepository in the Koin instance registry whenever it is invoked, using the
 * component's Koin with the given name, optional scope and parameters.
 */
package com.zalletra.guestassistant

import android.content.ComponentCallbacks

import com.zalletra.guestassistant.requests.RequestsRepository

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class RequestsRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val name: String,
        private val scope: Scope?,
        private val parameters: ParameterDefinition): () -> RequestsRepository {
    /**
     * Each call does a fresh registry lookup; the cast throws ClassCastException if the registry
     * returns another type.
     */
    operator override fun invoke(): RequestsRepository =
            (callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, RequestsRepository::class, scope, parameters))) as RequestsRepository
}
