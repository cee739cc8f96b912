/*
 * A FrameLayout holding an inflated Spinner of fixed 29dp height, bound to the options of a SELECT
 * field type. formField is lateinit, so setup (or create) must run before type, the adapter,
 * validity or the observable are used. setup attaches the adapter and preselects the option whose
 * toString equals initialValue. If the type has a loader, the observable replaces the adapter's
 * items with the loaded ones on the main thread and then emits this field. Without a loader, it
 * emits this field at once.
 */
package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Spinner
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.ImageUtils
import com.zalletra.common.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

class SelectField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), FormFieldInterface<Any?> {
    override lateinit var formField: FormField
    /**
     * The spinner is inflated without being attached, so that init can add it with an explicit
     * size.
     */
    val spinner: Spinner =  LayoutInflater.from(context).inflate(R.layout.spinner, this, false) as Spinner

    override var errorIsVisible = false
        set(value) {
            field = value
            // Red flags an error. Any other state returns the spinner to a fixed light-gray
            // background.
            if (value) spinner.setBackgroundColor(Color.RED) else spinner.setBackgroundColor(0xFFE7E9ED.toInt())
        }

    init {
        addView(spinner, ViewGroup.LayoutParams.MATCH_PARENT, (29 * ImageUtils.density).roundToInt())
        spinner.onItemSelectedListener = null
        errorIsVisible = false
    }

    companion object {
        fun create(context: Context, formField: FormField) = SelectField(context).setup(formField)
    }

    private val type get() = formField.type as FormFieldType.SELECT
    internal val optionList get() = type.options
    /**
     * The adapter is built lazily, so the first access, in setup, sees formField already set. It
     * holds its own mutable copy of the options.
     */
    private val theAdapter: CFArrayAdapter<Any> by lazy { CFArrayAdapter<Any>(context, R.layout.support_simple_spinner_dropdown_item, optionList.toMutableList()).apply {
        setDropDownViewResource(R.layout.cf_spinner_item)
    }}

    fun setup(formField: FormField): SelectField {
        this.formField = formField
        spinner.adapter = theAdapter
        if (formField.initialValue != null) {
            // If no option's text matches initialValue, nothing is selected here.
            optionList.firstOrNull { it.toString() == formField.initialValue }?.let { setValue(it) }
        }
        return this
    }

    override val isValid: Boolean get() = !formField.required || spinner.selectedItem != null
    override val result: Any? get() = spinner.selectedItem
    override val observable: Observable<out FormFieldInterface<Any?>> get() = type.loader?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnSuccess { theAdapter.replaceAll(it) }?.map { this }?.toObservable() ?: Observable.just(this)


    override fun setValue(value: Any) {
        // The search runs over the adapter's current items, so it also finds options added by the
        // loader. It compares with ==, and a value with no match leaves the selection unchanged.
        val index = (0 until theAdapter.count).firstOrNull { theAdapter.getItem(it) == value } ?: -1
        if (index >= 0) spinner.setSelection(index)
    }

}
