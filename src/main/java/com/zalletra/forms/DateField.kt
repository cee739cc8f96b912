package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.ImageUtils
import com.zalletra.common.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Date input: a tap opens the date picker. DATE and START_DATE take today or later, END_DATE takes
 * its linked START_DATE's date (or today) or later, ANY_DATE takes any date. The result is the
 * picked date as yyyy-MM-dd, or "" while none is picked.
 */
class DateField(context: Context, override val formField: FormField) : AppCompatTextView(context), FormFieldInterface<String> {

    /** FormUI links the first START_DATE field and the first END_DATE field of a form. */
    var endDateView: DateField? = null
    var startDateView: DateField? = null

    /** The picked date, at midnight UTC as the picker gives it; null while none is picked. */
    var calendar: Calendar? = null
        private set

    private val changes = PublishSubject.create<DateField>()

    override var errorIsVisible: Boolean = false
        set(value) {
            field = value
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.error_icon else 0, 0)
        }

    override val isValid: Boolean
        get() = !formField.required || calendar != null

    override val result: String
        get() = calendar?.let { format().format(it.time) } ?: ""

    /** Emits on every pick or set, and shows the error while the field is invalid. */
    override val observable: Observable<DateField> = changes
            .doOnNext { errorIsVisible = !isValid }
            .share()

    /** Takes a Calendar, a Date or a yyyy-MM-dd text; anything else clears the date. */
    override fun setValue(value: Any) {
        setCalendar(when (value) {
            is Calendar -> value
            is Date -> GregorianCalendar(utc).apply { time = value }
            else -> parse(value.toString())
        })
    }

    private fun setCalendar(value: Calendar?) {
        calendar = value
        text = result
        changes.onNext(this)
        // An end date that now lies before the start date is cleared.
        endDateView?.let { end ->
            if (value != null && end.calendar?.before(value) == true) end.setCalendar(null)
        }
    }

    init {
        hint = formField.hint
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFE7E9ED.toInt())
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        gravity = Gravity.CENTER_VERTICAL
        val paddingPixel: Int = (5f * ImageUtils.density).roundToInt()
        val paddingHorizontal: Int = (10f * ImageUtils.density).roundToInt()
        setPadding(paddingHorizontal, paddingPixel, paddingHorizontal, paddingPixel)
        textSize = 14.0f
        layoutParams = LinearLayout.LayoutParams(0, (35f * ImageUtils.density).roundToInt(), 1f).apply {
            marginStart = (10f * ImageUtils.density).roundToInt()
        }

        calendar = formField.initialValue?.let { parse(it) }
        text = result

        setOnClickListener {
            val today = GregorianCalendar(utc).apply {
                val now = GregorianCalendar()
                clear()
                set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
            }
            val minDate = if (formField.type == FormFieldType.END_DATE) startDateView?.calendar ?: today else today
            MyDatePickerDialog(context)
                    .show(minDate, calendar, formField.type == FormFieldType.ANY_DATE)
                    .subscribe { setCalendar(it) }
        }
    }

    companion object {
        private val utc: TimeZone = TimeZone.getTimeZone("UTC")

        private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = utc }

        /** Reads the date part of an ISO text such as 2020-05-31 or 2020-05-31T10:00:00; null if it is none. */
        private fun parse(text: String): Calendar? = try {
            text.trim().takeIf { it.length >= 10 }?.let { format().parse(it.take(10)) }?.let { GregorianCalendar(utc).apply { time = it } }
        } catch (e: ParseException) {
            null
        }
    }
}
