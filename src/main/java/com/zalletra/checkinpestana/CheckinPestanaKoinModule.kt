/*
 * Binds a single shared CheckinPestanaRepository as the Koin provider of
 * CheckinPestanaRepositoryInterface.
 */
package com.zalletra.checkinpestana

import org.koin.dsl.module.module

val checkinPestanaKoinModule = module {
    single<CheckinPestanaRepositoryInterface> { CheckinPestanaRepository() }
}
