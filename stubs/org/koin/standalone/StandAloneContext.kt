// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the one container of the
// process. startKoin makes a new container from the modules and properties given (a second start
// replaces the first, so each test can start afresh); loadKoinModules adds definitions to the
// running one; getKoin fails while none is started.
package org.koin.standalone

import org.koin.core.Koin
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRegistry
import org.koin.core.property.PropertyRegistry
import org.koin.dsl.module.Module

object StandAloneContext {

    @Volatile
    private var koin: Koin? = null

    fun startKoin(list: List<Module>, properties: Map<String, Any> = emptyMap()): Koin {
        val started = Koin(KoinContext(InstanceRegistry(), PropertyRegistry()))
        properties.forEach { (key, value) -> started.koinContext.propertyResolver.add(key, value) }
        koin = started
        return loadKoinModules(list)
    }

    fun loadKoinModules(vararg modules: Module): Koin = loadKoinModules(modules.toList())

    fun loadKoinModules(list: List<Module>): Koin {
        val running = getKoin()
        list.forEach { running.koinContext.instanceRegistry.load(it(running.koinContext).definitions) }
        return running
    }

    fun stopKoin() {
        koin = null
    }

    fun getKoin(): Koin = koin ?: throw IllegalStateException("Koin is not started: call StandAloneContext.startKoin first")
}
