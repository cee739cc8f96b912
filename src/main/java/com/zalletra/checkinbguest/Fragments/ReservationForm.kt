/*
 * Builds a two-field form asking for a last name and a reservation number, both required, and
 * reads back what was typed. Fields are prefilled from existing check-in data when it is given,
 * else left empty. The Form, its FormUI and the pair of layout and Completable from build() are
 * each created lazily, on first access.
 */
package com.zalletra.checkinbguest.Fragments

import android.app.Activity
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinFieldsData
import com.zalletra.common.R
import com.zalletra.forms.BasicFields
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class ReservationForm(activity:Activity,existingData:CheckinFieldsData? = null) {

    val lastName: FormField = FormField(BasicFields.NAME, "Label_wdaa_last_name", required = true,iconRes = R.drawable.ic_field_name, initialValue = existingData?.lastName)
    val reservation: FormField = FormField(BasicFields.TEXT, "reservation_number", required = true,iconRes = R.drawable.ic_field_general, capitalized = true, initialValue = existingData?.reservation)

    val form : Form by lazy {
        Form(listOf(lastName, reservation), t("label_wdaa_continue") as String)
    }
    val formUI : FormUI by lazy {
        FormUI(activity, form)
    }
    val ui : Pair<LinearLayout, Completable> by lazy {
        val completable = formUI.build()
        val compositeLayout = formUI.layout
        Pair(compositeLayout, completable)
    }


    /**
     * Each value is found by matching the field's view. A missing view, or one that is not a
     * TextField, yields an empty string, not null.
     */
    fun result() =
            ReservationFormResult(
                    formUI.viewsAndFields.find { it.formField == lastName }?.fieldView?.let { (it as? TextField)?.result }.orEmpty(),
                    formUI.viewsAndFields.find { it.formField == reservation }?.fieldView?.let { (it as? TextField)?.result }.orEmpty()
            )

}
