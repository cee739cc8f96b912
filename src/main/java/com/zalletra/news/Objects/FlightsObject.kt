/*
 * Pairs arrival and departure lists, both of the same flight record type, with a city name.
 */
package com.zalletra.news.Objects

data class FlightsObject(
    var arrivals: List<FlightsDetailsObject>,
    var departures: List<FlightsDetailsObject>,
    var cityNameAirport: String
)
