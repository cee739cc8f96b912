// Stand-in for Koin 1.x for Android (org.koin:koin-android, not served by any registry): inject and
// getKoin on Android components (Activity, Fragment, Service, Application are all
// ComponentCallbacks), and startKoin from the Application, which also binds the Android context (as
// Context, and as Application when it is one) for get<Context>() in definitions.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.Koin
import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope
import org.koin.dsl.module.Module
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext

fun ComponentCallbacks.getKoin(): KoinContext = StandAloneContext.getKoin().koinContext

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = "", scope: Scope? = null, noinline parameters: ParameterDefinition = emptyParameterDefinition()): Lazy<T> =
        lazy { getKoin().get<T>(name, scope, parameters) }

fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>, extraProperties: Map<String, Any> = emptyMap()): Koin {
    val androidModule = module {
        single<Context> { androidContext }
        if (androidContext is Application) single<Application> { androidContext }
    }
    return StandAloneContext.startKoin(listOf(androidModule) + modules, extraProperties)
}
