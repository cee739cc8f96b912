// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): what a KoinComponent
// calls: by inject() (resolved on first read), get() (resolved now), setProperty.
package org.koin.standalone

import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope

inline fun <reified T : Any> KoinComponent.inject(name: String = "", scope: Scope? = null, noinline parameters: ParameterDefinition = emptyParameterDefinition()): Lazy<T> =
        lazy { getKoin().get<T>(name, scope, parameters) }

inline fun <reified T : Any> KoinComponent.get(name: String = "", scope: Scope? = null, noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
        getKoin().get(name, scope, parameters)

fun KoinComponent.setProperty(key: String, value: Any) = getKoin().propertyResolver.add(key, value)
