/*
 * AutoCompleteTextView form field for choosing a country from suggestions set up by
 * CountryAdapterHelper. observable merges two streams. Country picks set chosenCountry, refresh
 * the error icon and emit the field. Text changes reset chosenCountry when the text no longer
 * equals it and refresh the icon, but emit nothing. A required field is valid only while both the
 * helper's selection and chosenCountry hold a country. Styling, density-scaled padding and a
 * 256-character limit are set once in init.
 */
package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.ImageUtils
import com.zalletra.Country
import com.zalletra.common.R
import com.zalletra.ui.CountryAdapterHelper
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import kotlin.math.roundToInt

class CountryField(context: Context, override val formField: FormField, inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, initialValue: String? = formField.initialValue, hint: String? = formField.hint) : AutoCompleteTextView(context), FormFieldInterface<String> {

    override val observable: Observable<CountryField>

    final override var errorIsVisible = false
        set(value) {
            field = value
            // Showing the error puts the error icon in the right compound drawable slot; hiding it
            // passes 0 everywhere, which clears all four drawables.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.error_icon else 0, 0)
        }

    val helper = CountryAdapterHelper()
    var skipFirstOnTextChanged = false
    var chosenCountry: Country = Country.NONE
    /**
     * share() lets several subscribers reuse one focus-change subscription.
     */
    val focusChanges: Observable<Boolean> by lazy { focusChanges().share() }

    override val isValid: Boolean get() {
        // Example: in a required field, typing "Fr" after picking France sets chosenCountry to
        // NONE, so this is false even though selectedCountry still holds France.
        return !formField.required || (helper.selectedCountry.value != null && chosenCountry != Country.NONE)
    }

    override val result: String
        get() = text.toString().trim()

    override fun setValue(value: Any) {
        setText(value.toString())
    }

    init {
        this.inputType = inputType
        this.setHint(hint)
        this.setText(initialValue)
        this.setTextColor(Color.BLACK)
        this.setBackgroundColor(0xFFE7E9ED.toInt())
        this.typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        this.gravity = Gravity.CENTER_VERTICAL
        // At density 2, this gives 10 px of vertical and 20 px of horizontal padding.
        val textPaddingVertical = (ImageUtils.density * 5).roundToInt()
        val textPaddingHorizontal = (ImageUtils.density * 10).roundToInt()
        this.setPadding(textPaddingHorizontal, textPaddingVertical, textPaddingHorizontal, textPaddingVertical)
        this.textSize = 14F
        this.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(256))
        // Width 0 with weight 1 makes the field fill the width left over in a horizontal
        // LinearLayout; the height is 35 dp.
        this.layoutParams = LinearLayout.LayoutParams(0, (ImageUtils.density * 35).roundToInt(), 1.0F).also {
            if (Build.VERSION.SDK_INT > 16)
                it.marginStart = (ImageUtils.density * 10).roundToInt()
            else
                it.leftMargin = (ImageUtils.density * 10).roundToInt()
        }


        helper.setupCountryAdapter(this)

        // When an initial value was given, one more text change after subscription is ignored, so
        // it neither clears chosenCountry nor updates the error icon.
        observable = Observable.mergeArray(
                helper.selectedCountry.doOnNext {
                    chosenCountry = it
                    errorIsVisible = !this.isValid
                }.map { this },
                this.textChanges().skipInitialValue().skip(if (initialValue != null) 1 else 0).doOnNext {
                    // Typing clears the chosen country, so the field stays invalid until a country
                    // is picked again. Text set to the chosen country itself, as the validator's
                    // fix does right after choosing it, keeps it.
                    if (it.toString() != chosenCountry.toString()) chosenCountry = Country.NONE
                    errorIsVisible = !this.isValid
                }.ignoreElements().toObservable()
        ) as Observable<CountryField>
    }

    /**
     * Reads the helper's current selection, which typing does not reset, unlike chosenCountry.
     */
    val countryResult
        get() = helper.selectedCountry.value

}
