package xyz.norronex.rxplayservices.locationservices

import android.content.Context
import android.location.Address
import android.location.Geocoder
import io.reactivex.Observable
import java.util.Locale

/**
 * Geocoding through the platform Geocoder. Each subscription runs the lookup on the subscribing
 * thread; a failed lookup (IOException) reaches subscribers as an error.
 */
class RxGeocodingApi(private val context: Context) {

    /**
     * The addresses known near the coordinates, at most maxResults, in the locale's language;
     * the list is empty when none is known.
     */
    fun reverseGeocode(locale: Locale, latitude: Double, longitude: Double, maxResults: Int): Observable<List<Address>> {
        return Observable.fromCallable {
            Geocoder(context, locale).getFromLocation(latitude, longitude, maxResults) ?: emptyList<Address>()
        }
    }
}
