/*
 * Keeps a guest's country, checkout and check-in details in the "guest_prefs" user preferences,
 * with each property read and written through a PrefsHelper delegate.
 */
package com.zalletra.concierge

import android.location.Location
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.deserializeAsLocation
import com.renleren.common.serialize
import java.util.Date

class GPOldPrefs : PrefsHelper {
    /**
     * Satisfies the store that PrefsHelper requires; it is fetched once, when each GPOldPrefs
     * instance is constructed.
     */
    override val prefs = CFApp.getUserPreferences("guest_prefs")

    // COUNTRY

    var country: String? by PrefsHelper.StringPref()

    // COUNTRY ID

    var countryId: Int? by PrefsHelper.PositiveIntPref()

    // CHECKOUT

    var checkout: String? by PrefsHelper.StringPref()

    // CHECKOUT DATE

    var checkoutDate: Date? by PrefsHelper.DatePref()

    // CHECKIN DATE

    var checkinDate: Date? by PrefsHelper.DatePref()

    // CHECKIN LOCATION

    // Stored as "latitude|longitude"
    var checkinLocation: Location? by PrefsHelper.StringSerializer<Location>(null, Location::serialize, String::deserializeAsLocation)
}
