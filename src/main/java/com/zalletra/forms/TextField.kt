/*
 * An EditText form input that checks its trimmed text and reports changes as Rx streams. Input
 * type, minimum length, initial text and hint default from formField. The validating stream stays
 * silent until the first focus loss, or a refocus while the error icon shows. After that, each
 * text change re-checks validity and shows or hides the error icon.
 */
package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.renleren.common.utils.ImageUtils
import com.zalletra.common.R
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges

import io.reactivex.Observable

import kotlin.math.roundToInt

open class TextField(
    context: Context,
    override val formField: FormField,
    inputType: Int = when (formField.capitalized) {
        /**
         * Any value other than false adds sentence capitalization.
         */
        false -> InputType.TYPE_CLASS_TEXT
        else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    },
    private val minChars: Int = if (formField.required) 1 else 0,
    private val maxChars: Int = 256, initialValue: String? = formField.initialValue, hint: String? = formField.hint
) : EditText(context), FormFieldInterface<String> {

    override var errorIsVisible : Boolean = false
        set(value) {
            field = value
            // Puts the error icon on the right; 0 clears it.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.error_icon else 0, 0)
        }

    // Shared so both branches of the merge below reuse one focus listener; the first emission is
    // the current focus state, which skip(1) drops.
    val focusChanges by lazy { focusChanges().share() }

    /** Updated on text changes by default */
    val observableWithoutValidation: Observable<TextField>

    override val observable: Observable<TextField>

    // For example, a required field holding three spaces trims to length 0, which is below
    // minChars 1, so it is invalid.
    override val isValid: Boolean
        get() = !formField.required || text.toString().trim().length >= minChars

    override val result get() = text.toString().trim()

    override fun setValue(value:Any) {
        setText(value.toString())
    }

    init {
        setInputType(inputType)
        setHint(hint)
        setText(initialValue)
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFE7E9ED.toInt())
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        gravity = Gravity.CENTER_VERTICAL
        val paddingPixel : Int = (5f * ImageUtils.density).roundToInt()
        val paddingHorizontal : Int = (10f * ImageUtils.density).roundToInt()
        setPadding(paddingHorizontal, paddingPixel, paddingHorizontal, paddingPixel)
        textSize = 14.0f

        // Caps the raw, untrimmed text at maxChars characters.
        filters = arrayOf(InputFilter.LengthFilter(maxChars))

        // Zero width with weight 1 shares the row's width; height is 35 dp.
        val params = LinearLayout.LayoutParams(
            0,
            (35f * ImageUtils.density).roundToInt(), 1f)
        // marginStart exists only from API 17.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            params.marginStart = (10f * ImageUtils.density).roundToInt()
        } else {
            params.leftMargin = (10f * ImageUtils.density).roundToInt()
        }
        layoutParams = params

        // firstOrError takes a single focus event and then switches to text changes for good;
        // textChanges emits the current text first, so validation runs at once.
        observableWithoutValidation = Observable
            .merge(
                focusChanges.filter { it && errorIsVisible },
                focusChanges.skip(1).filter { !it }
            )
            .firstOrError() // First time a focus event happens (except the initial)
            .flatMapObservable { textChanges() } // for every char typed
            .map { this }

        // doOnNext comes before share, so the error icon updates once per change however many
        // subscribers there are.
        observable = observableWithoutValidation
            .doOnNext { errorIsVisible = !isValid }
            .share()
    }
}
