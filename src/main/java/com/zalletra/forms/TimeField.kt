/*
 * A form field that holds a time as its own text: the trimmed text is both the result and what
 * validity checks. A tap passes the current text to the time picker, and each pick goes through
 * setValue. setValue emits on the shared observable, and that observable's subscribers switch the
 * error icon on or off.
 */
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
import kotlin.math.roundToInt

/**
 * Time input: a tap opens the 24-hour time picker. The result is the picked time as H:mm (for
 * example "18:30"), or "" while none is picked.
 */
class TimeField(context: Context, override val formField: FormField) : AppCompatTextView(context), FormFieldInterface<String> {

    /**
     * Only setValue feeds this subject, so the initial text set in init is never emitted and shows
     * no error until a pick or set.
     */
    private val changes = PublishSubject.create<TimeField>()

    override var errorIsVisible: Boolean = false
        set(value) {
            field = value
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.error_icon else 0, 0)
        }

    /**
     * A text of only spaces counts as empty, because result trims it.
     */
    override val isValid: Boolean
        get() = !formField.required || result.isNotEmpty()

    override val result: String
        get() = text.toString().trim()

    /** Emits on every pick or set, and shows the error while the field is invalid. */
    override val observable: Observable<TimeField> = changes
            .doOnNext { errorIsVisible = !isValid }
            .share()

    /**
     * Any value is shown as its toString(), with no check of the H:mm form; a picked time takes
     * this path too, so it also updates the error icon.
     */
    override fun setValue(value: Any) {
        text = value.toString()
        changes.onNext(this)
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
        // Set directly rather than through setValue, so a required field left empty shows no error
        // before the first pick.
        text = formField.initialValue

        // The picker receives the current text, or "" when nothing is picked.
        setOnClickListener {
            MyTimePickerDialog(context)
                    .show(result)
                    .subscribe { setValue(it) }
        }
    }
}
