/*
 * Shows a 24-hour time picker preset from an "H:MM" or "HH:MM" string, or from the current time
 * when that string is null, blank or unparsable, and emits the chosen time once as text.
 */
package com.zalletra.forms

import android.app.TimePickerDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.GregorianCalendar

class MyTimePickerDialog(val context : Context) {

    /**
     * @param initialTime in format '18:30'.
     * @return an observable with the selected time in format '18:30'
     */
    fun show(initialTime : String?) : Observable<String> {
        // Late subscribers still receive the stored value.
        val timeSubject = BehaviorSubject.create<String>()

        // Listener to subject
        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hour, min ->
            "$hour:${min.toString().padStart(2, '0')}".let {
                // Hours are not padded, so 9:05 is emitted as "9:05", while minutes always get two
                // digits.
                timeSubject.onNext(it)
                timeSubject.onComplete()
            }
        }

        (initialTime?.trim()?.let {
            if (it.isEmpty()) null else {
                // Only the first five characters are checked, e.g. "18:30:15" becomes 18:30.
                it.take(5).let{
                    if (it.matches(Regex("\\d?\\d:\\d\\d"))) {
                        it.split(':').let { Pair(it[0].toInt(), it[1].toInt()) }
                    } else null
                }
            }
        } ?: lazy { GregorianCalendar.getInstance().let { Pair(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) } }.value).let {
            TimePickerDialog(this.context,
                    timeSetListener,
                    it.first,
                    it.second,
                    true).apply { setTitle("") }.show()
        }
        
        return timeSubject
    }

}
