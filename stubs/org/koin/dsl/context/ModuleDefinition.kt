// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the receiver of a module
// { } block. single/bean declare a definition made once, factory one made on every request; get()
// inside a definition resolves from the same container when the definition runs. A definition
// without a name is named after its type, prefixed by the module's path ("stays.module" + BoxStore
// gives "stays.module.BoxStore").
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import kotlin.reflect.KClass

typealias Definition<T> = (ParameterList) -> T

enum class Kind { SINGLE, FACTORY }

class BeanDefinition<T>(val name: String, val named: Boolean, val clazz: KClass<*>, val kind: Kind, val path: String, val definition: Definition<T>)

class ModuleDefinition(val path: String, val koinContext: KoinContext) {

    val definitions = mutableListOf<BeanDefinition<*>>()

    inline fun <reified T : Any> single(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
            provide(name, T::class, Kind.SINGLE, definition)

    inline fun <reified T : Any> bean(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
            provide(name, T::class, Kind.SINGLE, definition)

    inline fun <reified T : Any> factory(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
            provide(name, T::class, Kind.FACTORY, definition)

    inline fun <reified T : Any> get(name: String = "", noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
            koinContext.get(name, null, parameters)

    fun <T> provide(name: String, clazz: KClass<*>, kind: Kind, definition: Definition<T>): BeanDefinition<T> {
        val fullName = name.ifEmpty { if (path.isEmpty()) clazz.java.simpleName else "$path.${clazz.java.simpleName}" }
        return BeanDefinition(fullName, name.isNotEmpty(), clazz, kind, path, definition).also { definitions.add(it) }
    }
}
