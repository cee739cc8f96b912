package com.zalletra.weather

/**
 * The weather now at one position (or city), with the metadata of the request that fetched it.
 */
data class CurrentWeather(
        val metadata: WeatherMetadata,
        val weather: Weather
)
