// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the started container:
// its definitions and instances (instanceRegistry) and its properties (propertyResolver).
package org.koin.core

import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.property.PropertyRegistry
import org.koin.core.scope.Scope

class KoinContext(val instanceRegistry: InstanceRegistry, val propertyResolver: PropertyRegistry) {

    inline fun <reified T : Any> get(name: String = "", scope: Scope? = null, noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
            get(InstanceRequest(name, T::class, scope, parameters))

    fun <T> get(request: InstanceRequest): T = instanceRegistry.resolve(request)
}

/** What StandAloneContext.getKoin() gives: the running container. */
class Koin(val koinContext: KoinContext)
