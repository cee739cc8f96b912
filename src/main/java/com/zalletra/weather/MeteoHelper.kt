package com.zalletra.weather

import com.renleren.common.utils.Log
import com.zalletra.app.EntityConfig
import com.zalletra.services.Entity
import io.reactivex.Maybe

/**
 * The weather the app shows for the entity it works with.
 */
object MeteoHelper {

    private val TAG = MeteoHelper::class.java.simpleName

    /**
     * The last loader used. It is kept so its one-hour cache serves later calls for the same
     * position and unit system.
     */
    private var loader: MeteoLoader? = null

    /**
     * The current weather at the loaded entity's coordinates, in the current unit system. Waits
     * for the first loaded configuration. Empty when the entity has no coordinates, and when the
     * download or the parsing fails: the failure is logged and a subscriber's stream goes on.
     */
    fun currentWeather(): Maybe<CurrentWeather> = EntityConfig.loadedStatus.firstElement()
            .flatMap { loaded ->
                val entity = loaded.Entity
                val location = entity?.location ?: return@flatMap Maybe.empty<CurrentWeather>()
                getLoader(MeteoLoader(entity.id, location)).currentWeather().toMaybe()
            }
            .doOnError { Log.w(TAG, it.message.toString(), it) }
            .onErrorComplete()

    /**
     * The stored loader while it is equal to [candidate] (same position and unit system, see
     * MeteoLoader.equals); otherwise [candidate] replaces it, and its cache starts empty.
     */
    @Synchronized
    private fun getLoader(candidate: MeteoLoader): MeteoLoader =
            loader?.takeIf { it == candidate } ?: candidate.also { loader = it }
}
