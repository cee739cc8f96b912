/*
 * Builds a login form asking for a membership number or email and a password, prefilled from any
 * existing credentials, and turns the entered values back into credentials. The form, its FormUI
 * and the built layout are created lazily in a chain, so reading ui first also creates form and
 * formUI. result() then reads the values back out of the views that FormUI holds.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class LoginFormPestana(
    context: Context,
    existingData: PestanaLoginCredentials? = null
) {
    val membershipOrEmail = FormField(
        FormFieldType.TEXT,
        "member_ship_number_or_email",
        true,
        null,
        existingData?.emailOrMembershipNumber,
        com.zalletra.checkinnonius.R.drawable.ic_field_name,
        false
    )

    val passwordPestana = FormField(
        FormFieldType.PASSWORD,
        "form_password",
        true,
        null,
        existingData?.password,
        com.zalletra.common.R.drawable.ic_field_key
    )

    val form: Form by lazy {
        Form(
            fields = listOf(
                membershipOrEmail,
                passwordPestana
            ),
            submitLabel = t("label_wdaa_continue")
        )
    }

    val formUI: FormUI by lazy {
        FormUI(
            context = context,
            form = form
        )
    }

    /**
     * Because this is lazy, formUI.build() runs only once, and its Completable is returned
     * alongside the layout.
     */
    val ui: Pair<LinearLayout, Completable> by lazy {
        val completable = formUI.build()
        formUI.layout to completable
    }

    /**
     * Each field's view is found by comparing with ==. A missing entry, or a view that is not a
     * TextField, yields an empty string instead of null.
     */
    fun result(): PestanaLoginCredentials {
        return PestanaLoginCredentials(
            emailOrMembershipNumber = formUI.viewsAndFields.firstOrNull { it.formField == membershipOrEmail }?.fieldView.let { it as? TextField }?.result ?: "",
            password = formUI.viewsAndFields.firstOrNull { it.formField == passwordPestana }?.fieldView.let { it as? TextField }?.result ?: ""
        )
    }
}
