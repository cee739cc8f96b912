package com.zalletra.news.Interfaces

import com.zalletra.news.Objects.FlightsObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Networking interface - Communications with the flights API
 */
interface FlightsNetworkAPI {
    /**
     * Request the flights of an airport - Returns the flights data
     */
    @GET("flights/getAirport?minhours=-1&othkey=YOUR_OTH_KEY&apikey=YOUR_API_KEY&maxhours=6")
    fun getFlights(@Query("airport") location: String): Single<FlightsObject>
}
