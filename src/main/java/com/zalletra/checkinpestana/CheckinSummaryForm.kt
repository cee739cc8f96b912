/*
 * Keeps existingData as a property; the activity parameter is accepted but not stored.
 */
package com.zalletra.checkinpestana

import android.app.Activity

class CheckinSummaryForm(activity: Activity, val existingData: PesCheckinFieldsData)
