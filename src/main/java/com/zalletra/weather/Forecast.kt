package com.zalletra.weather

/**
 * The daily forecast for one position (or city). [days] is null when the response had no "list".
 */
data class Forecast(
        val metadata: WeatherMetadata,
        val days: List<Weather>?
)
