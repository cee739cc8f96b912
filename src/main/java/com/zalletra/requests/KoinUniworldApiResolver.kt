/*
 * Supplies a UniworldApi on demand by asking the given component's Koin instance registry to
 * resolve that type under the stored name, scope and parameters.
 */
package com.zalletra.requests

import com.zalletra.requests.newRequests.UniworldApi
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent

class KoinUniworldApiResolver(
    private val component: KoinComponent,
    private val name: String,
    private val scope: Scope,
    private val parameters: ParameterDefinition
) : Function0<UniworldApi> {
    /**
     * Nothing is cached here, so each invoke performs a fresh registry lookup.
     */
    override fun invoke(): UniworldApi = component.getKoin().instanceRegistry.resolve(InstanceRequest(name, UniworldApi::class, scope, parameters))
}
