/*
 * Builds a registration form of name, email and phone fields, shown through a FormUI whose layout
 * and Completable are both created lazily on first access. result() later reads the entered values
 * back by finding the view bound to each field. The form is titled with the text t returns for
 * "register".
 */
package com.zalletra.guestassistant.chat

import android.content.Context
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.forms.BasicFields
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class RegistrationForm(activity: Context) {

    private val name = FormField(FormFieldType.NAME, "Label_wdaa_form_name", true, null, null, BasicFields.defaultNameIcon)

    private val email = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", true, null, null, BasicFields.defaultEmailIcon)

    private val phone = FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", true, null, null, BasicFields.defaultPhoneIcon)

    private val form by lazy {
        Form(
                listOf(name, email, phone),
                t("register"))
    }

    val formUI by lazy {
        FormUI(activity, form)
    }

    val formLayout: LinearLayout by lazy {
        formUI.layout
    }

    val formObservable: Completable by lazy {
        // Each access returns this same Completable, because the lazy delegate calls build only
        // once.
        formUI.build()
    }

    fun result(): RegistrationFormResult {
        // Each value comes from the first view whose field matches, cast to TextField. A missing
        // or non-text view leaves email null, while name and phone fall back to an empty string.
        return RegistrationFormResult(
                name = (formUI.viewsAndFields.firstOrNull { it.formField == name }?.fieldView as? TextField)?.result ?: "",
                email = (formUI.viewsAndFields.firstOrNull { it.formField == email }?.fieldView as? TextField)?.result,
                phone = (formUI.viewsAndFields.firstOrNull { it.formField == phone }?.fieldView as? TextField)?.result ?: ""
        )
    }

}
