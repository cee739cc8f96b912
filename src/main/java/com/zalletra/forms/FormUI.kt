/*
 * Builds a vertical Android form from a Form's fields by pairing each field with a label and a
 * typed input view, then reads, validates and stores what the user entered. The lazy
 * viewsAndFields list creates every row once and in field order. build() links start and end
 * dates, adds the rows that pass the filter to the lazy layout, and returns a Completable over
 * every field view's observable. The value, validation and storage methods all work on that full
 * list, so fields hidden by the filter are still read, validated and stored.
 */
package com.zalletra.forms

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.renleren.common.CFApp
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.ViewUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalletra.Country
import com.zalletra.isPersistent
import com.zalletra.app.EntityConfig
import com.zalletra.app.t
import com.zalletra.common.objects.AppStorage
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Calendar
import kotlin.math.roundToInt
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class FormUI(
        val context: Context,
        val form: Form,
        val icons: Boolean = true,
        val showOptionalLabels: Boolean = true,
        val filter: ((FormFieldWithViews) -> Boolean)? = null,
        val activity: Activity? = null
) {
    /**
     * Outer padding is 16 dp on every side, so a density of 2.0 gives 32 px.
     */
    val layout: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = (16 * ImageUtils.density).roundToInt()
            setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * One row per form field, in the form's order. The first access creates all the views, so
     * later calls reuse the same instances.
     */
    val viewsAndFields: List<FormFieldWithViews> by lazy {
        form.fields.map { rowFromField(it) }
    }

    /**
     * Call this once: each call adds the same row views to the layout again.
     */
    fun build(): Completable {
        (viewsAndFields.firstOrNull { it.formField.type == FormFieldType.START_DATE }?.fieldView as? DateField)?.let { start ->
            (viewsAndFields.firstOrNull { it.formField.type == FormFieldType.END_DATE }?.fieldView as? DateField)?.let { end ->
                start.endDateView = end
                end.startDateView = start
            }
        }

        // The filter decides only which rows are shown. The merged observable below still covers
        // every field.
        val fields = filter?.let { viewsAndFields.filter(it) } ?: viewsAndFields

        fields.map {
            it.row
        }.forEach {
            layout.addView(it)
        }

        // The result completes only after every field observable completes, and an error from any
        // of them ends it. Emitted values are dropped.
        return Observable.merge(viewsAndFields.map { it.fieldView.observable }).ignoreElements()
    }

    /**
     * Each key is the label, or the hint when the label is null, cut to 64 characters. Fields with
     * the same key overwrite earlier ones but keep the first insertion position. A null result is
     * stored as the text "null".
     */
    fun toKeyValueMap(): Map<String, String> {
        return LinkedHashMap<String, String>().apply {
            viewsAndFields.forEach {
                put((it.formField.label ?: it.formField.hint!!).take(64),
                        it.fieldView.result.toString())
            }
        }
    }

    /**
     * An empty result means the form is valid. Each failing field also shakes and shows its error.
     */
    fun validateForm(): List<FormFieldWithViews> {
        val invalid = viewsAndFields.filter { !it.fieldView.isValid }
        invalid.forEach {
            shakeView(it.fieldView as View)
            it.fieldView.errorIsVisible = true
        }
        return invalid
    }

    /**
     * Only persistent field types are saved. Each is keyed by the simple class name of its type
     * and scoped by the current entity id, so a later value of the same type replaces an earlier
     * one.
     */
    fun storeFields() {
        viewsAndFields.filter { isPersistent(it.fieldView.formField.type) } .forEach {
            AppStorage.getInstance(CFApp.storedContext).set(it.fieldView.formField.type.javaClass.simpleName,
                it.fieldView.result!!, EntityConfig.entityId?.toInt())
        }
    }

    /**
     * These lookups match by FormField equality. They return null when no row matches or when the
     * view is not of the expected class.
     */
    fun valueOfField(field: FormField): Any? = viewsAndFields.firstOrNull { it.formField == field }?.fieldView?.result
    fun valueOfTextField(field: FormField): String? = (viewsAndFields.firstOrNull { it.formField == field }?.fieldView as? TextField)?.result
    fun valueOfIntField(field: FormField): Int? = (viewsAndFields.firstOrNull { it.formField == field }?.fieldView as? NumberField)?.result?.toIntOrNull()
    fun valueOfCountryField(field: FormField): Country? = (viewsAndFields.firstOrNull { it.formField == field }?.fieldView as? CountryField)?.countryResult
    fun valueOfSelectField(field: FormField): Any? = (viewsAndFields.firstOrNull { it.formField == field }?.fieldView as? SelectField)?.result
    fun valueOfDateField(field: FormField): Calendar? = (viewsAndFields.firstOrNull { it.formField == field }?.fieldView as? DateField)?.calendar
    /**
     * The Calendar's instant is read in the device's default time zone, so the date follows that
     * zone's calendar day.
     */
    fun valueOfDateFieldAsLocalDate(field: FormField): LocalDate?  = (viewsAndFields.firstOrNull { it.formField == field }?.fieldView as? DateField)
            ?.calendar
            ?.time
            ?.let { DateTimeUtils.toInstant(it) }
            ?.atZone(ZoneId.systemDefault())
            ?.toLocalDate()

    private fun shakeView(v: View) {
        YoYo.with(Techniques.Shake).duration(500).playOn(v)
    }

    /**
     * Builds one row: a vertical container holding the label and, below it, the input view chosen
     * for the field type.
     */
    private fun rowFromField(field: FormField): FormFieldWithViews {

        val label: TextView = TextView(context).apply {
            // A required field labelled "Name" shows just "Name". An optional one gets a small
            // grey translated "optional" after it. If the trimmed text is empty, null is passed
            // instead of parsing HTML.
            ViewUtils.setVisibleText(this, "${field.label ?: ""} ${if (!field.required && showOptionalLabels) "<small><font color='grey'>${t("optional")}</font></small>" else ""}"
                    .trim()
                    .let { if (it.isEmpty()) null else it }
                    ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null) })
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (icons) {
                field.icon?.tint(Color.BLACK)?.placeOn(this, CompoundPlacement.LEFT)
            }
            compoundDrawablePadding = (ImageUtils.density * 5).roundToInt()
            // The 5 dp horizontal inset lines the label text up with the input below, and the
            // label keeps its existing vertical padding.
            val horizontalPadding = (5 * ImageUtils.density).roundToInt()
            setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
            setTextColor(Color.BLACK)
            textSize = 14f
            typeface = ResourcesCompat.getFont(context, com.zalletra.common.R.font.opensansregular)
        }

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 8 dp above and below each row separates consecutive fields.
            val verticalPadding = (8 * ImageUtils.density).roundToInt()
            setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
            gravity = Gravity.CENTER_VERTICAL
            addView(label)
        }

        // Several types share one view class: NAME, TEXT, ROOM_NUMBER and RESERVATION use
        // TextField, and four date types use DateField. The branches using "is" match types that
        // are classes rather than single objects.
        val fieldView: FormFieldInterface<*> = when (field.type) {
            FormFieldType.EMAIL -> EmailField(context, field)
            is FormFieldType.CHECKBOX -> CheckBoxField.create(context, field)
            is FormFieldType.SELECT -> SelectField.create(context, field)
            FormFieldType.COUNTRY -> CountryField(context, field)
            FormFieldType.NAME -> TextField(context, field)
            FormFieldType.NUMBER -> NumberField(context, field)
            FormFieldType.TEXT -> TextField(context, field)
            FormFieldType.PHONE -> PhoneField(context, field)
            FormFieldType.ANY_DATE -> DateField(context, field)
            FormFieldType.START_DATE -> DateField(context, field)
            FormFieldType.END_DATE -> DateField(context, field)
            FormFieldType.TIME -> TimeField(context, field)
            FormFieldType.PASSWORD -> PasswordField(context, field)
            is FormFieldType.QUANTITY -> QuantityField(context, field)
            FormFieldType.DATE -> DateField(context, field)
            FormFieldType.URL -> UrlField(context, field)
            FormFieldType.LONG_TEXT -> LongTextField(context, field)
            is FormFieldType.OTHER_CLIENTS -> LongTextField(context, field)
            FormFieldType.ROOM_NUMBER -> TextField(context, field)
            // a scanned value is accepted only when it is not blank
            is FormFieldType.TABLE_NUMBER -> QRReaderField(context, field, { result: String? -> !result?.trim().isNullOrEmpty() })
            FormFieldType.RATING -> TODO()
            FormFieldType.CC_EXPIRATION -> CcExpirationField(context, field)
            FormFieldType.RESERVATION -> TextField(context, field)
        }

        // Every field view is also an Android View and fills the row's width.
        container.addView(fieldView as View, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        return FormFieldWithViews(field, container, fieldView)
    }

}
