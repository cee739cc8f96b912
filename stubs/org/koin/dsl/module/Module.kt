// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): module { } and
// module("path") { } declare definitions; a module is run against the container when it is loaded
// (StandAloneContext.startKoin or loadKoinModules).
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

typealias Module = KoinContext.() -> ModuleDefinition

fun module(path: String = "", definition: ModuleDefinition.() -> Unit): Module =
        { ModuleDefinition(path, this).apply(definition) }
