// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the registry of loaded
// definitions and the instances made from them. A single (or bean) is made once, on its first
// request, and kept; a factory is made on every request, with the request's parameters. A request
// with a name takes the definition of that type and name; a request without one takes the only
// definition of the type, or, when there are several, the one declared without a name in a module
// without a path. A definition loaded later with the same type and name replaces the earlier one.
// No definition found: NoBeanDefFoundException naming the type.
package org.koin.core.instance

import org.koin.dsl.context.BeanDefinition
import org.koin.dsl.context.Kind

class NoBeanDefFoundException(message: String) : Exception(message)

class InstanceRegistry {

    private val definitions = mutableListOf<BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any?>()

    @Synchronized
    fun load(newDefinitions: List<BeanDefinition<*>>) {
        for (definition in newDefinitions) {
            definitions.filter { it.clazz == definition.clazz && it.name == definition.name }.forEach {
                definitions.remove(it)
                singles.remove(it)
            }
            definitions.add(definition)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> resolve(request: InstanceRequest): T {
        val definition = find(request)
        if (definition.kind == Kind.SINGLE) {
            if (singles.containsKey(definition)) return singles[definition] as T
            val instance = definition.definition(request.parameters())
            singles[definition] = instance
            return instance as T
        }
        return definition.definition(request.parameters()) as T
    }

    private fun find(request: InstanceRequest): BeanDefinition<*> {
        val ofType = definitions.filter { it.clazz == request.clazz }
        val found = when {
            request.name.isNotEmpty() -> ofType.filter { it.name == request.name }
            ofType.size > 1 -> ofType.filter { !it.named && it.path.isEmpty() }
            else -> ofType
        }
        val what = request.clazz.java.name + if (request.name.isNotEmpty()) " named '${request.name}'" else ""
        return when (found.size) {
            1 -> found[0]
            0 -> throw NoBeanDefFoundException("No definition found for $what")
            else -> throw NoBeanDefFoundException("Several definitions found for $what: ${found.map { it.name }}")
        }
    }
}
