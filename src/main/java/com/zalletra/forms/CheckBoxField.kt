/*
 * Multi-choice form field. setup reads the option list from a CHECKBOX field type and builds one
 * checkbox per option in a vertical LinearLayout. result joins the texts of the checked boxes. It
 * is always valid, its observable emits itself once, and setValue does nothing, so only user
 * clicks change the result. formField is lateinit and must be set through setup before it is read;
 * create does this.
 */
package com.zalletra.forms

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import io.reactivex.Observable

class CheckBoxField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), FormFieldInterface<Any> {

    lateinit override var formField: FormField
    override var errorIsVisible = false

    val checkBoxList: MutableList<AppCompatCheckBox> = mutableListOf()

    /**
     * Example: with options A, B, C and A and C checked, this gives "A<br>C"; with nothing
     * checked, it gives an empty string.
     */
    override val result
        get() = checkBoxList.filter { it.isChecked }.joinToString("<br>") { it.text }

    override val isValid get() = true

    override val observable: Observable<out FormFieldInterface<Any>>
        get() = Observable.just(this)

    override fun setValue(value: Any) {

    }

    fun setup(formField: FormField): CheckBoxField {
        this.formField = formField

        with(LinearLayout(context)) {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL

            // The cast throws ClassCastException if the field type is not CHECKBOX.
            val params = (this@CheckBoxField.formField.type as FormFieldType.CHECKBOX).params
            params.forEachIndexed { i, s ->
                AppCompatCheckBox(context).also { c ->
                    c.text = s.toString()
                    // Each id is the option's index (0, 1, 2 …), in the same order as
                    // checkBoxList.
                    c.id = i
                    checkBoxList += c
                    addView(c)
                }
            }

            this@CheckBoxField.addView(this)
        }
        return this
    }

    init {
        errorIsVisible = false
    }

    companion object {
        fun create(context: Context, formField: FormField): CheckBoxField {
            return CheckBoxField(context).setup(formField)
        }
    }
}
