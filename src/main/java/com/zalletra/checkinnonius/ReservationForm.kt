/*
 * Builds a check-in form with a last name plus either a room number or a reservation number,
 * chosen by authenticateWithRoom. form, formUI and ui are lazy and each depends on the one before
 * it, so nothing is built until ui or formUI is first read. result() then reads the entered text
 * back out of formUI's views.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.common.R
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class ReservationForm(context: Context, existingData: CheckinFieldsData? = null, authenticateWithRoom: Boolean) {

    val lastName = FormField(FormFieldType.NAME, "Label_wdaa_last_name", true, null, existingData?.lastName, R.drawable.ic_field_name)
    val reservation = FormField(FormFieldType.TEXT, "reservation_number", true, null, existingData?.reservation, R.drawable.ic_field_general, true)
    val roomNumber = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", true, null, existingData?.roomNumber, R.drawable.ic_field_key)

    /**
     * Only one of roomNumber and reservation goes into the form; authenticateWithRoom = true gives
     * [lastName, roomNumber].
     */
    val form by lazy { Form(listOf(
            lastName, if (authenticateWithRoom) roomNumber else reservation
    ), t("label_wdaa_continue")) }

    val formUI by lazy {FormUI(context, form)}

    /**
     * formUI.build() runs once, on the first access, and its Completable is handed out next to the
     * layout.
     */
    val ui: Pair<LinearLayout,Completable> by lazy {
        val completable = formUI.build()
        Pair(formUI.layout, completable)
    }

    fun result() = ReservationFormResult(
            lastName = formUI.viewsAndFields.find {it.formField == lastName}?.fieldView.let {
                when (it){
                    is TextField -> it.result ?: ""
                    else -> ""
                }
            },
            reservation = formUI.viewsAndFields.find {it.formField == reservation}?.fieldView.let {
                when (it){
                    is TextField -> it.result ?: ""
                    else -> ""
                }
            },
            roomNumber = formUI.viewsAndFields.find {it.formField ==roomNumber}?.fieldView.let {
                when (it){
                    is TextField -> it.result ?: ""
                    else -> ""
                }
            }
    )

}
