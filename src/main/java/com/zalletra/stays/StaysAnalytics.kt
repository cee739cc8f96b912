/*
 * Sends stays analytics, mostly events under the YOUR_STAYS category plus list and detail screen
 * views, all through one Analytics instance taken from Koin.
 */
package com.zalletra.stays

import android.app.Activity

import com.zalletra.common.Analytics

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object StaysAnalytics : KoinComponent
{
	const val CATEGORY = "YOUR_STAYS"
	const val kStatScreenStaysList = "STAYS_LIST"
	const val kStatScreenStaysDetail = "STAYS_DETAIL"

	// Resolved lazily on first access, so Koin must be started before any event is sent.
	val analytics by inject<Analytics>()

	fun event(action: String, label: String? = null)
		= analytics.event(CATEGORY, action, label)

	// Logged under HOME_SCREEN with action SELECT_YOUR_STAYS.
	fun shortcut()
		= analytics.event("HOME_SCREEN", "SELECT_$CATEGORY")

	// The count travels as the label, so 3 becomes "3".
	fun showingList(size: Int)
		= analytics.event(CATEGORY, "RESERVATION_COUNT", size.toString())

	fun failedToAddReservation()
		= analytics.event(CATEGORY, "FAILED_TO_ADD_RESERVATION", null)

	fun reservationAdded()
		= analytics.event(CATEGORY, "RESERVATION_ADDED", null)

	fun clickedCheckin()
		= analytics.event(CATEGORY, "CLICKED_CHECKIN", null)

	object Screens
	{
		fun list(activity: Activity)
			= StaysAnalytics.analytics.screen(activity, "STAYS_LIST")

		fun detail(activity: Activity)
			= StaysAnalytics.analytics.screen(activity, "STAYS_DETAIL")
	}
}
