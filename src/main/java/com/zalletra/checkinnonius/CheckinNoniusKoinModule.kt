/*
 * Registers one shared CheckinNoniusRepository, bound to its interface, for injection across the
 * app.
 */
package com.zalletra.checkinnonius

import org.koin.dsl.module.module

val checkinNoniusKoinModule = module {
    single<CheckinNoniusRepositoryInterface> { CheckinNoniusRepository() }
}
