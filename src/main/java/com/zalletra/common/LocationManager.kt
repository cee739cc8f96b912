/*
 * Extends MySightLocationManager with a lazily created shared instance and a reverse-geocoding
 * helper, and exposes the inherited last location with logging. The helper asks the geocoder for
 * one address, retries it after 5, 10 and 20 seconds, and turns that address into a place name.
 * Any failure is wrapped in ReverseGeocodeFailure.
 */
package com.zalletra.common

import android.content.Context
import android.location.Address
import android.location.Location
import com.renleren.common.utils.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import pt.beware.RouteCore.UI.MySightLocationManager
import xyz.norronex.rxplayservices.locationservices.RxGeocodingApi
import java.util.Locale
import java.util.concurrent.TimeUnit

class LocationManager : MySightLocationManager() {
	companion object {
		private val TAG = LocationManager::class.java.simpleName

		@Deprecated("Use AppObservables.system.*location*")
		@JvmStatic
		val manager by lazy { LocationManager() }

		/**
		 * Zipping failures with three delays allows three retries; a fourth failure ends the retry
		 * stream, so firstOrError fails with no element. An empty address list fails on indexing.
		 * Both are wrapped like any other error.
		 */
		fun reverseGeocodeLocalityObs(context: Context, lat: Double, lon: Double, locale: Locale): Single<String> = RxGeocodingApi(context).reverseGeocode(locale, lat, lon, 1)
			.retryWhen { attempts -> Observables.zip(attempts, Observable.just(5, 10, 20)).flatMap { (error, delay) -> Log.i(TAG, "reverseGeocodeLocalityObs: delay retry by $delay second(s) - $error"); Observable.timer(delay.toLong(), TimeUnit.SECONDS) } }
			.firstOrError()
			.map { addresses ->
				getLocalityFromAddress(addresses[0]).also { locality ->
					Log.d("reverseGeocodeLocality", "%s: %s - %s".format(locale.displayLanguage, locality, addresses.toString()))
				}
			}
			.onErrorResumeNext { Single.error(ReverseGeocodeFailure(it)) }

		/**
		 * Falls back from the locality to the sub-admin area, the admin area, the second-to-last
		 * address line without digits and dashes, and finally the country name.
		 */
		private fun getLocalityFromAddress(address: Address): String {
			return address.locality
				?: address.subAdminArea
				?: address.adminArea
				?: address.takeIf { it.maxAddressLineIndex > 0 }?.let {
					it.getAddressLine(address.maxAddressLineIndex - 1)?.replaceFirst(Regex("[\\d-]+"), "")?.trim()
				}
				?: address.countryName
		}
	}

	/**
	 * Holds the original geocoding error as its cause.
	 */
	class ReverseGeocodeFailure(cause: Throwable) : RuntimeException(cause)

	@Deprecated("This just return CFLocationManager.lastLocation()")
	val currentSelectedLocation: Location?
		get() = lastLocation.also {
			if (it == null) Log.d(TAG, "No Location!") else Log.d(TAG, "Using location: $it")
		}

}
