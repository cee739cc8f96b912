/*
 * Koin module that registers two singletons: an Analytics implementation and a keystore crypto
 * object resolved through get().
 */
package com.zalletra.common

import com.prilero.androidkeystore.android.crypto.KeystoreCryptoFactory
import org.koin.dsl.module.module

val commonKoinModule = module {
    single { AnalyticsFirebase() as Analytics }
    single { KeystoreCryptoFactory.get(get()) }
}
