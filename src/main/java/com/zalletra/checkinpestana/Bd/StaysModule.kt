/*
 * Koin module that builds the ObjectBox store named "StaysBox" and gives the reservations
 * repository a box of Reservation, both as singletons.
 */
package com.zalletra.checkinpestana.Bd

import android.content.Context
import io.objectbox.BoxStore
import org.koin.dsl.module.module

val staysModule = module("stays.module") {
    single {
        MyObjectBox.builder()
            .name("StaysBox")
            .androidContext(get<Context>())
            .build()
    }
    single<ReservationsRepository> {
        ReservationsRepositoryImpl(
            get<BoxStore>("stays.module.BoxStore").boxFor(Reservation::class.java)
        )
    }
}
