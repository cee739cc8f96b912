/*
 * Registers a single shared MembershipRepository as the MembershipRepositoryInterface for Koin
 * injection.
 */
package com.zalletra.membership

import org.koin.dsl.module.module

val membershipModule = module {
    single<MembershipRepositoryInterface> { MembershipRepository() }
}
