/*
 * Parses yyyy-MM-dd strings and tests a Route's date range against a date.
 */
package pt.beware.RouteCore

import com.renleren.common.utils.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CalendarHelper{

    private val df    by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.UK) }

    @Throws(ParseException::class)
    @JvmStatic
    fun convertDate(dateString: String?) = dateString?.let{ df.parse(dateString) }

    @JvmStatic
    fun Route.isRouteValidOnDate(date: Date): Boolean {
        // Both bounds are exclusive and a null bound means no limit; a date equal to startDate, or
        // to endDate, gives false.
        val withinRange = !(startDate != null && !startDate.before(date)) && !(endDate != null && !endDate.after(date))
        Log.v("CalendarManager.isRouteValidOnDate", "ROUTE ${calendarToString()} Period ${if (withinRange) "√" else "X"}")
        return withinRange
    }
}
