/*
 * Shows the platform date picker and hands back the chosen day, as a calendar set to the UTC zone,
 * through a subject that emits once and then completes.
 */
package com.zalletra.forms

import android.app.DatePickerDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class MyDatePickerDialog(val context: Context) {

    companion object {
        private val utc = TimeZone.getTimeZone("UTC")
    }

    /**
     * @return an observable with the selected date in UTC
     */
    fun show(minDate: Calendar?, initialDate : Calendar?, anyDate: Boolean = false) : Observable<Calendar> {

        // The subject is fed only by the set listener, so dismissing the dialog without choosing
        // emits nothing; a late subscriber still gets the stored day.
        val dateObs = BehaviorSubject.create<Calendar>()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            GregorianCalendar(year, month, day).apply { timeZone = MyDatePickerDialog.utc }.let {
                dateObs.onNext(it)
                dateObs.onComplete()
            }
        }

        (initialDate?:GregorianCalendar.getInstance()).let {
            // Opens on the initial date, or on today when it is null.
            DatePickerDialog(this.context,
                    dateSetListener,
                    // Set calendar date to show by default
                    it.get(Calendar.YEAR),
                    it.get(Calendar.MONTH),
                    it.get(Calendar.DAY_OF_MONTH)
            ).apply {
                /**minimum date available **/
                if(!anyDate && minDate != null) this.datePicker.minDate = minDate.timeInMillis
                setTitle("")
            }.show()
        }

        // Returned at once, before any choice is made.
        return dateObs
    }
    
}
