package com.zalletra.tvRemote

import com.zalletra.plugins.TvRemoteIntegration

import org.koin.dsl.module.module

const val kTvConfig = "TvServer"


/**
 * bean registers one shared instance for every TvRemoteIntegration injection.
 */
val tvRemoteKoinModule = module {
    bean<TvRemoteIntegration> { TvRemoteIntegrationImplementation() }
}

internal val flutterEngineKey = "flutter_engine"
