/*
 * Exposes a Koin module as a builder run on a KoinContext that returns its ModuleDefinition.
 */
package com.zalletra.app

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

interface CreateModuleInterface {
    val module: KoinContext.() -> ModuleDefinition
}
