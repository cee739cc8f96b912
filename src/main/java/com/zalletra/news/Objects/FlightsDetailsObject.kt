/*
 * Holds one flight's record as sixteen mutable, non-null strings covering identifiers, route
 * endpoints, times, status, gate and terminal; equality and copy use every field.
 */
package com.zalletra.news.Objects

data class FlightsDetailsObject(
    var aircrafttype: String,
    var ident: String,
    var airline: String,
    var destinationIata: String,
    var originName: String,
    var destinationName: String,
    var originCity: String,
    var destinationCity: String,
    var originIata: String,
    var departuretime: String,
    var arrivaltime: String,
    var status: String,
    var gate: String,
    var terminal: String,
    var ident_iata: String,
    var ident_icao: String
)
