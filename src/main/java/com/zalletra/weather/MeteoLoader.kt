/*
 * Fetches current weather and a daily forecast from the OpenWeatherMap HTTP API, either by
 * coordinates or by place name, and parses the JSON replies into CurrentWeather and Forecast
 * objects. The coordinate methods first check an in-memory cache and return the stored result only
 * when its metadata is flagged valid, holds data and came from the identical URL; otherwise they
 * download through DownloadUrl.asString and parse inside an RxJava Single. The place-name methods
 * always download. Every successful parse, by name or by coordinates, overwrites the matching
 * cache field, and the current-weather lookup by name also rewrites lat and lon from the response.
 */
package com.zalletra.weather

import android.location.Location
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.DownloadUrl
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import io.reactivex.Single
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Appended as the appid query parameter to every request URL built in this class.
 */
private const val API_KEY = "YOUR_OPENWEATHERMAP_APP_ID"

/**
 * The lat, lon and unitSystem values feed both the request URLs and equals/hashCode, so changing
 * any of them makes the coordinate cache miss on the next call.
 */
class MeteoLoader(
        @Suppress("unused") var entityId: Int,
        var lat: Double,
        var lon: Double,
        @Suppress("MemberVisibilityCanBePrivate", "unused")
        var weatherCities: List<String>? = emptyList(),
        var unitSystem: UnitUtils.System = UnitUtils.getSystem()
) {
    /**
     * Takes its coordinates from the Location's latitude and longitude, copied once at
     * construction, so later moves of that Location are not seen.
     */
    constructor(@Suppress("unused") entityId: Int, location: Location, weatherCities: List<String>? = emptyList(), units: UnitUtils.System = UnitUtils.getSystem()) : this(entityId, location.latitude, location.longitude, weatherCities, units)

    /**
     * Last parsed current weather, from either the coordinate or the name lookup; it is excluded
     * from Java serialization, so a deserialized loader starts with an empty cache.
     */
    @Transient
    private var latestWeather: CurrentWeather? = null

    @Transient
    private var latestForecast: Forecast? = null


    companion object {
        /** Cache expiry: one hour from now. */
        private fun getTimeout(): Date {
            val now: Calendar = Calendar.getInstance()
            val duration = CFDuration(1, Calendar.HOUR)
            // Example: called at 14:20, this returns a Date for 15:20 on the same day, rolling
            // into the next day after 23:00.
            val time: Calendar = (now.clone() as Calendar).apply { add(duration.unit, duration.value) }
            return time.time
        }

        private val TAG = MeteoLoader::class.java.simpleName
    }

    /**
     * Never consults the cache, but its result still replaces latestWeather. Its URL uses q=
     * rather than lat=, so it can never satisfy the URL check in currentWeather().
     */
    fun currentWeatherCities(location: String): Single<CurrentWeather> = loadCurrentWeatherCities(currentWeatherCitiesUrl(location))
    fun forecastWeatherCities(location: String): Single<Forecast> = loadForecastCities(forecastCitiesUrl(location))

    fun currentWeather(): Single<CurrentWeather> {
        val currentWeatherUrl = getCurrentWeatherUrl()

        // On a miss, the download also refreshes the cache, because the loader stores its own
        // result.
        return if (isCurrentWeatherCacheValid(currentWeatherUrl)) {
            Single.just(latestWeather)
        } else {
            loadCurrentWeather(currentWeatherUrl)
        }
    }

    fun forecastWeather(): Single<Forecast> {
        val forecastUrl = getForecastUrl()

        return if (isForecastCacheValid(forecastUrl)) {
            Single.just(latestForecast)
        } else {
            loadForecast(forecastUrl)
        }
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale, and five places
     * round the coordinates. For example, 45.123456 becomes lat=45.12346, so coordinates differing
     * only past the fifth decimal share one cache entry.
     */
    private fun getLocationString() = "lat=%.5f&lon=%.5f".format(Locale.US, lat, lon)

    /**
     * URL-encodes the place name, so a space becomes + and commas are escaped. The unit system's
     * string form goes into the units parameter.
     */
    private fun currentWeatherCitiesUrl(location: String) = "https://api.openweathermap.org/data/2.5/weather?q=${URLEncoder.encode(location, "UTF-8")}&units=$unitSystem&appid=$API_KEY"
    private fun forecastCitiesUrl(location: String) = "https://api.openweathermap.org/data/2.5/forecast/daily?q=${URLEncoder.encode(location, "UTF-8")}&units=$unitSystem&cnt=6&mode=json&appid=$API_KEY"

    private fun getCurrentWeatherUrl(): String {
        return "https://api.openweathermap.org/data/2.5/weather?" + getLocationString() + "&units=" + unitSystem + "&appid=" + API_KEY
    }

    private fun getForecastUrl(): String {
        // cnt=6 asks for six daily entries. The name-based forecast drops the first of them, while
        // this coordinate-based one keeps all of them.
        return "https://api.openweathermap.org/data/2.5/forecast/daily?" + getLocationString() + "&units=" + unitSystem + "&cnt=6&mode=json&appid=" + API_KEY
    }


    /**
     * All three conditions must hold. A cached entry for other coordinates or units fails the URL
     * comparison, because both are baked into the URL string.
     */
    private fun isCurrentWeatherCacheValid(url:String): Boolean {
        return (latestWeather?.metadata?.valid == true
                && latestWeather?.weather?.current != null
                && latestWeather?.metadata?.url == url)
    }

    /**
     * isNullOrEmpty rejects both a forecast whose list was missing (days null) and one with zero
     * days.
     */
    private fun isForecastCacheValid(url:String): Boolean {
        return (latestForecast?.metadata?.valid == true
                && !latestForecast?.days.isNullOrEmpty()
                && latestForecast?.metadata?.url == url)
    }


    private fun loadCurrentWeatherCities(url: String): Single<CurrentWeather> = DownloadUrl.asString(url).map { task: String ->

        val s = task.takeUnless { it.isBlank() } ?: throw IllegalStateException("URL $url didn't return data.")

        try {
            val jsonEntity = JSONObject(s)

            // optDouble gives NaN when dt is absent or not numeric, and that NaN is turned into
            // null rather than a bogus timestamp.
            val current: Long? = jsonEntity.optDouble("dt").takeUnless { it.isNaN() }?.toLong()

            val main = jsonEntity.optJSONObject("main")
            // Unlike dt, a missing temp here stays NaN rather than null, since optDouble never
            // returns null.
            val temperature: Double? = main?.optDouble("temp")

            val type: String?
            val weather: String?
            val w = jsonEntity.optJSONArray("weather").takeIf { it.length() > 0 }?. let {
                it.getJSONObject(0)
            }
            type = w?.optString("main")
            weather = w?.optString("icon")

            val humidity = jsonEntity.optJSONObject("main")?.optDouble("humidity")
            val wind = jsonEntity.optJSONObject("wind")?.optDouble("speed")


            val coord = jsonEntity.optJSONObject("coord")
            // Overwrites this loader's coordinates with those of the found place, so later
            // coordinate URLs, cache checks and equals/hashCode use the place's position.
            lat = coord.optDouble("lat")
            lon = coord.optDouble("lon")

            // getString throws JSONException when name is missing, which fails the whole Single
            // through the catch below.
            val cityName = jsonEntity.getString("name")

            val data = Weather(
                    current = current,
                    weather = weather,
                    temperature = temperature,
                    type = type,
                    humidity = humidity,
                    wind = wind,
                    city = cityName
            )

            val metadata = WeatherMetadata(
                    unitSystem = unitSystem,
                    lat = coord.optDouble("lat"),
                    lon = coord.optDouble("lon"),
                    url = url,
                    cacheTo = getTimeout()
            )

            CurrentWeather(metadata, data).apply { latestWeather = this }

        } catch (e: Exception) {
            // Logs the URL, the raw body and the exception, then rethrows, so the Single still
            // ends in error.
            Log.w(TAG, "URL: $url")
            Log.w(TAG, "JSON that failed: $s")
            Log.w(TAG, e.message.toString(), e)
            throw e
        }

    }

    private fun loadForecastCities(url: String): Single<Forecast> = DownloadUrl.asString(url).map { task: String ->

        val s = task.takeUnless { it.isBlank() } ?: throw IllegalStateException("URL $url didn't return data.")

        try {
            val json = JSONObject(s)


            // Read before the list, so a reply without city or city.name fails outright instead of
            // producing days without a city.
            val city = json.getJSONObject("city").getString("name")

            // The first entry of the list is skipped
            val days = json.optJSONArray("list")
                    ?.let { list -> (1 until list.length()).map { list.getJSONObject(it) } }
                    ?.map {
                        val current = it.optDouble("dt").takeUnless { it.isNaN() }?.toLong()

                        val temp = it.optJSONObject("temp")
                        val w = it.optJSONArray("weather")?.takeIf { it.length() > 0 }?.getJSONObject(0)
                        val type = w?.optString("main")
                        val weather = w?.optString("icon")

                        Weather(
                                current = current,
                                weather = weather,
                                type = type,
                                city = city
                        )
                    }

            // Metadata coordinates come from the reply's city block. Unlike the current-weather
            // lookup by name, this does not change the loader's lat and lon.
            val coord = json.getJSONObject("city").getJSONObject("coord")
            Forecast(
                    metadata = WeatherMetadata(
                            unitSystem = unitSystem,
                            lat = coord.optDouble("lat"),
                            lon = coord.optDouble("lon"),
                            url = url,
                            cacheTo = getTimeout()
                    ),
                    days = days
            ).apply { latestForecast = this }

        } catch (e: Exception) {
            Log.w(TAG, "URL: $url")
            Log.w(TAG, "JSON that failed: $s")
            Log.w(TAG, e.message.toString(), e)

            // The toast appears only on devices that CFApp reports as test devices. The exception
            // is rethrown either way.
            if (CFApp.isTestDevice()) CodeUtils.toast("Meteo Service Failed!")
            throw e
        }

    }

    private fun loadCurrentWeather(url: String): Single<CurrentWeather> = DownloadUrl.asString(url).map { task: String ->

        val s = task.takeUnless { it.isBlank() } ?: throw IllegalStateException("URL $url didn't return data.")

        try {
            val jsonEntity = JSONObject(s)

            val current: Long? = jsonEntity.optDouble("dt").takeUnless { it.isNaN() }?.toLong()

            val main = jsonEntity.optJSONObject("main")
            val temperature: Double? = main?.optDouble("temp")

            val type: String?
            val weather: String?
            val w = jsonEntity.optJSONArray("weather").takeIf { it.length() > 0 }?. let {
                it.getJSONObject(0)
            }
            type = w?.optString("main")
            weather = w?.optString("icon")

            val humidity = jsonEntity.optJSONObject("main")?.optDouble("humidity")
            val wind = jsonEntity.optJSONObject("wind")?.optDouble("speed")


            // optString does not throw on a missing name, so a reply without one still parses,
            // unlike the name-based variant.
            val cityName = jsonEntity.optString("name")

            val data = Weather(
                    current = current,
                    weather = weather,
                    temperature = temperature,
                    type = type,
                    humidity = humidity,
                    wind = wind,
                    city = cityName
            )

            // Records the loader's own coordinates rather than the reply's coord block.
            val metadata = WeatherMetadata(
                    unitSystem = unitSystem,
                    lat = lat,
                    lon = lon,
                    url = url,
                    cacheTo = getTimeout()
            )

            CurrentWeather(metadata, data).apply { latestWeather = this }

        } catch (e: Exception) {
            Log.w(TAG, "URL: $url")
            Log.w(TAG, "JSON that failed: $s")
            Log.w(TAG, e.message.toString(), e)
            throw e
        }

    }

    private fun loadForecast(url: String): Single<Forecast> = DownloadUrl.asString(url).map { task: String ->

        val s = task.takeUnless { it.isBlank() } ?: throw IllegalStateException("URL $url didn't return data.")

        try {
            val json = JSONObject(s)

            val days = json.optJSONArray("list")
                    ?.let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
                    ?.map {
                        val current = it.optDouble("dt").takeUnless { it.isNaN() }?.toLong()

                        val temp = it.optJSONObject("temp")
                        val w = it.optJSONArray("weather")?.takeIf { it.length() > 0 }?.getJSONObject(0)
                        val type = w?.optString("main")
                        val weather = w?.optString("icon")

                        // Forecast days carry only time, icon and condition type. Temperature,
                        // humidity, wind and city are left at the Weather defaults.
                        Weather(
                                current = current,
                                weather = weather,
                                type = type
                        )
                    }

            Forecast(
                    metadata = WeatherMetadata(
                            unitSystem = unitSystem,
                            lat = lat,
                            lon = lon,
                            url = url,
                            cacheTo = getTimeout()
                    ),
                    days = days
            ).apply { latestForecast = this }


        } catch (e: Exception) {
            Log.w(TAG, "URL: $url")
            Log.w(TAG, "JSON that failed: $s")
            Log.w(TAG, e.message.toString(), e)

            if (CFApp.isTestDevice()) CodeUtils.toast("Meteo Service Failed!")
            throw e
        }

    }


    /**
     * Equality considers only lat, lon and unitSystem; entityId and weatherCities are ignored, so
     * loaders for different entities at the same spot compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MeteoLoader) return false

        if (lat != other.lat ||
                lon != other.lon ||
                unitSystem != other.unitSystem) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same three fields equals compares. Since lat and lon are mutable, the hash
        // changes when they are reassigned, including by the current-weather lookup by name.
        return CodeUtils.hash(lat, lon, unitSystem)
    }
}
