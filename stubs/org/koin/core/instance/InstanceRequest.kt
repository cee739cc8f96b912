// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): one request for an
// instance: the definition's name ("" for any of the type), its type, a scope and the parameters
// given to the definition.
package org.koin.core.instance

import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

data class InstanceRequest(
        val name: String,
        val clazz: KClass<*>,
        val scope: Scope?,
        val parameters: ParameterDefinition
)
