/*
 * Declares the app's Koin bindings: shared singletons for the integrations, settings and Uniworld
 * services, and fresh interactor instances on each lookup.
 */
package com.zalletra.app

import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.changelocation.ChangeLocationInteractorImpl
import com.zalletra.interactors.RouteInteractor
import com.zalletra.interactors.RouteInteractorImpl
import com.zalletra.plugins.OpenDoorProviderIntegration
import com.zalletra.plugins.SalesforceInterface
import com.zalletra.plugins.TactalIntegration
import com.zalletra.requests.newRequests.UniworldApi
import com.zalletra.requests.newRequests.UniworldChecker
import org.koin.dsl.module.module

val appModule = module {

    // The door lock integration is loaded by reflection so the module can be left out of the build.
    single<OpenDoorProviderIntegration> {
        // newInstance needs an accessible no-argument constructor, and resolution fails if the
        // class cannot be found.
        Class.forName("com.zalletra.doorlock.integration.OpenDoorIntegrationImplementation").newInstance() as OpenDoorProviderIntegration
    }

    // The empty object compiles only because every interface member, if any, has a default body.
    single<SalesforceInterface> { object : SalesforceInterface {} }

    single<TactalIntegration> { object : TactalIntegration {} }

    factory<RouteInteractor> { RouteInteractorImpl() }

    factory<ChangeLocationInteractor> { ChangeLocationInteractorImpl() }

    // get() resolves the constructor argument from this same container.
    single<EntitySettingsRepository> { EntitySettingsRepositoryImpl(get()) }

    single { UniworldApi() }

    single { UniworldChecker() }
}
