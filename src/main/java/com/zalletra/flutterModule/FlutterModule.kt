/*
 * Registers FlutterIntegration with Koin as one shared FlutterIntegrationInterface instance.
 */
package com.zalletra.flutterModule

import org.koin.dsl.module.module

val fluttermodule = module {
    single<FlutterIntegrationInterface> { FlutterIntegration() }
}
