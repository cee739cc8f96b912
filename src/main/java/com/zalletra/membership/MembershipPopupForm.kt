/*
 * Builds a required email and password form, prefilled from earlier authentication data when
 * given, and reads the typed values back as a MembershipFormResult. The form, its UI and the built
 * layout are each created lazily on first access.
 */
package com.zalletra.membership

import android.content.Context
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.common.R
import com.zalletra.forms.BasicFields
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class MembershipPopupForm(context: Context, data: AuthenticationFieldsData?) {
    val email = FormField(
        BasicFields.EMAIL, "Label_wdaa_form_email", true,
        null, data?.email, R.drawable.ic_field_email
    )
    val password = FormField(
        BasicFields.PASSWORD, "form_password", true,
        null, data?.password, R.drawable.ic_field_key
    )
    val form: Form by lazy { Form(listOf(email, password), t("label_wdaa_continue")) }
    val formUI: FormUI by lazy { FormUI(context, form) }
    /**
     * Calls formUI.build() once and pairs the form layout with the Completable it returns.
     */
    val ui: Pair<LinearLayout, Completable> by lazy { formUI.build().let { formUI.layout to it } }
    fun result(): MembershipFormResult {
        // Finds the view bound to the email field by comparing FormField objects. If there is no
        // such view, or it isn't a TextField, the result is an empty string. The password line
        // works the same way.
        val email = formUI.viewsAndFields.firstOrNull { it.formField == email }?.fieldView?.let { it as? TextField }?.result ?: ""
        val password = formUI.viewsAndFields.firstOrNull { it.formField == password }?.fieldView?.let { it as? TextField }?.result ?: ""
        return MembershipFormResult(email, password)
    }

}
