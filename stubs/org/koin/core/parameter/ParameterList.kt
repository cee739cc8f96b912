// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the parameters handed to
// a definition when an instance is requested. A definition reads them by position or by
// destructuring, e.g. factory { (id: String) -> Presenter(id) }.
package org.koin.core.parameter

@Suppress("UNCHECKED_CAST")
class ParameterList(vararg val values: Any?) {

    operator fun <T> get(index: Int): T = values[index] as T

    operator fun <T> component1(): T = get(0)
    operator fun <T> component2(): T = get(1)
    operator fun <T> component3(): T = get(2)

    override fun toString() = "ParameterList${values.contentToString()}"
}

/** Builds the parameters of a request when the instance is made. */
typealias ParameterDefinition = () -> ParameterList

typealias ParametersDefinition = () -> ParameterList

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }
