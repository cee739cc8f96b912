package com.zalletra.weather

import com.zalletra.R

/**
 * One weather reading as openweathermap gives it. Every field may be missing from the response,
 * so every field is nullable; a forecast day carries only the time, the icon, the type and the
 * city.
 */
data class Weather(
        /** "dt": the time of the reading, in seconds since the epoch. */
        val current: Long? = null,
        /** The openweathermap icon code, e.g. "10d": two digits for the condition, d or n for day or night. */
        val weather: String? = null,
        /** "main.temp", in the unit system of the request: Celsius for metric, Fahrenheit for imperial. */
        val temperature: Double? = null,
        /** The condition group, e.g. "Rain" or "Clouds". */
        val type: String? = null,
        /** "main.humidity", in percent. */
        val humidity: Double? = null,
        /** "wind.speed": meters per second for metric, miles per hour for imperial. */
        val wind: Double? = null,
        val city: String? = null
) {

    /**
     * The drawable for the icon code, or null without a code or for a code openweathermap does
     * not define. Only clear sky and few clouds have a night variant.
     */
    val newIcon: Int?
        get() {
            val code = weather ?: return null
            val night = code.endsWith("n")
            return when (code.take(2)) {
                "01" -> if (night) R.drawable.weather_clear_night else R.drawable.weather_clear_day
                "02" -> if (night) R.drawable.weather_few_clouds_night else R.drawable.weather_few_clouds_day
                "03", "04" -> R.drawable.weather_clouds
                "09", "10" -> R.drawable.weather_rain
                "11" -> R.drawable.weather_thunderstorm
                "13" -> R.drawable.weather_snow
                "50" -> R.drawable.weather_mist
                else -> null
            }
        }
}
