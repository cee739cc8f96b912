package com.zalletra.requests

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.jakewharton.rxbinding3.view.clicks
import com.renleren.common.utils.Log
import com.zalletra.app.t
import com.zalletra.forms.ButtonState
import com.zalletra.forms.Form
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormFieldWithViews
import com.zalletra.forms.FormToViewsInterface
import com.zalletra.forms.FormUI
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Lays a form out as views (FormUI) with a submit button under it. The button emits on
 * submitObservable only when every field is valid; invalid fields shake and show their error.
 */
class FormToViewsGP(
        activity: Activity,
        context: Context,
        val form: Form,
        icons: Boolean = true,
        showOptionalLabels: Boolean = true
) : FormToViewsInterface {

    val formUI = FormUI(context, form, icons, showOptionalLabels, activity = activity)

    override val submitButton: Button = Button(context).apply {
        text = form.submitLabel
        BookingUiHelper.styleButton(this, true)
    }

    override val rootView: ViewGroup = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(formUI.layout, LinearLayout.LayoutParams(-1, -2))
        addView(submitButton, LinearLayout.LayoutParams(-1, -2))
    }

    /** Keeps the fields' own checks (loaders, error flags) running while the views live. */
    val fieldsSubscription: Disposable = formUI.build()
            .subscribe({}, { Log.w(TAG, "Form fields: error: $it", it) })

    override var submitObservable: Observable<List<FormFieldWithViews>> = submitButton.clicks()
            .filter { showsLoading == ButtonState.None && submit() }
            .map { formUI.viewsAndFields }
            .share()

    /** Validates the form; when valid, stores the fields kept between forms and returns true. */
    override fun submit(): Boolean {
        val valid = formUI.validateForm().isEmpty()
        if (valid) formUI.storeFields()
        return valid
    }

    override fun toKeyValueMap(): Map<String, String> = formUI.toKeyValueMap()

    override fun toKeyAnyValueMap(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
        formUI.viewsAndFields.forEach { put(keyOf(it), it.fieldView.result ?: "") }
    }

    override fun <T> transformFields(transformer: (key: String, value: String, view: Any?) -> T): List<T> =
            formUI.viewsAndFields.map { transformer(keyOf(it), it.fieldView.result?.toString() ?: "", it.fieldView) }

    /** The keys of the fields that hold the user's own data (name, phone, email, room, reservation). */
    override val labelsOfUserFields: List<String>
        get() = formUI.viewsAndFields.filter { it.formField.type in userFieldTypes }.map { keyOf(it) }

    override val name: String get() = valueOf(FormFieldType.NAME)
    override val phone: String get() = valueOf(FormFieldType.PHONE)
    override val email: String get() = valueOf(FormFieldType.EMAIL)
    override val reservation: String get() = valueOf(FormFieldType.RESERVATION)
    override val roomNumber: String get() = valueOf(FormFieldType.ROOM_NUMBER)

    /** Loading disables the button and shows the loading label until it is set back to None. */
    override var showsLoading: ButtonState = ButtonState.None
        set(value) {
            field = value
            submitButton.isEnabled = value == ButtonState.None
            submitButton.text = if (value == ButtonState.Loading) t("Label_wdaa_loading") else form.submitLabel
        }

    /** The first field of the type, as trimmed text; "" when the form has none. */
    private fun valueOf(type: FormFieldType): String =
            formUI.viewsAndFields.firstOrNull { it.formField.type == type }?.fieldView?.result?.toString()?.trim() ?: ""

    companion object {
        private val TAG = FormToViewsGP::class.java.simpleName

        private val userFieldTypes = listOf(FormFieldType.NAME, FormFieldType.PHONE, FormFieldType.EMAIL, FormFieldType.ROOM_NUMBER, FormFieldType.RESERVATION)

        /** Same key as FormUI.toKeyValueMap: the label, or the hint without one, cut to 64 characters. */
        fun keyOf(field: FormFieldWithViews): String = (field.formField.label ?: field.formField.hint ?: "").take(64)
    }
}
