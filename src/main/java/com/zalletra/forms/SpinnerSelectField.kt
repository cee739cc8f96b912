/*
 * Gives an existing Spinner, or one it inflates without a parent, the same selection behaviour as
 * SelectField without being a view itself. The options are fixed when the object is built, and the
 * observable emits this field immediately. Validity only requires a selection when the field is
 * required.
 */
package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.Spinner
import com.renleren.common.utils.CFArrayAdapter
import com.zalletra.common.R
import io.reactivex.Observable

class SpinnerSelectField(val spinner: Spinner, override val formField: FormField) : FormFieldInterface<Any?> {
    constructor(context: Context, formField: FormField) : this(LayoutInflater.from(context).inflate(R.layout.spinner, null) as Spinner, formField)
    private val context get() = spinner.context
    /**
     * The cast throws ClassCastException unless the field's type is SELECT.
     */
    private val type = formField.type as FormFieldType.SELECT
    private val optionList = type.options
    /**
     * The adapter is built eagerly from optionList itself, so adapter positions match indexes in
     * optionList.
     */
    private val theAdapter = CFArrayAdapter<Any>(context, R.layout.support_simple_spinner_dropdown_item, optionList).apply {
        setDropDownViewResource(R.layout.cf_spinner_item)
    }

    override var errorIsVisible = false
        set(value) {
            field = value
            // This sets a white background, where SelectField uses light gray.
            if (value) spinner.setBackgroundColor(Color.RED) else spinner.setBackgroundColor(Color.WHITE)
        }

    init {
        spinner.adapter = theAdapter
        spinner.onItemSelectedListener = null
        errorIsVisible = false
    }

    override val isValid: Boolean get() = !formField.required || spinner.selectedItem != null
    override val result: Any? get() = spinner.selectedItem
    override val observable: Observable<out FormFieldInterface<Any?>> get() = Observable.just(this)


    override fun setValue(value: Any) {
        // The position is looked up with indexOf (equals), which relies on the adapter keeping
        // optionList's order. A value that is not found leaves the selection unchanged.
        val index = optionList.indexOf(value)
        if (index >= 0) spinner.setSelection(index)
    }

}
