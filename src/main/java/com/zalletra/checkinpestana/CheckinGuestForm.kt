/*
 * Builds a check-in form prefilled from a Guest, shows it through FormUI, validates it, and reads
 * the entered values back into a copy of that guest. The field properties are created first and
 * gathered, in declaration order, into fields. The lazy properties form, formUI and ui build on
 * each other in that order, so reading ui builds the layout. Both validate and result read from
 * formUI. result finds each field's view by its FormField and throws IllegalArgumentException when
 * a required value is missing.
 */
package com.zalletra.checkinpestana

import android.app.Activity
import android.widget.LinearLayout
import com.renleren.common.utils.CodeUtils
import com.zalletra.app.t
import com.zalletra.checkinpestana.pestana.Address
import com.zalletra.checkinpestana.pestana.Gender
import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Identity
import com.zalletra.checkinpestana.pestana.Nationality
import com.zalletra.checkinpestana.pestana.Type
import com.zalletra.common.R
import com.zalletra.forms.CountryField
import com.zalletra.forms.DateField
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormFieldWithViews
import com.zalletra.forms.FormUI
import com.zalletra.forms.SelectField
import com.zalletra.forms.TextField
import io.reactivex.Completable
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import java.util.Locale

/**
 * commentsValue is only used as the initial text of the observations field, so it has no effect
 * unless showCommentsField is true.
 */
class CheckinGuestForm(activity: Activity, val guest: Guest, val showCommentsField: Boolean = false, val commentsValue: String?) {

    // Order is set here:
    val firstName = FormField(FormFieldType.NAME, "Label_wdaa_first_name", true, initialValue = guest.firstname, iconRes = R.drawable.ic_field_name)
    /**
     * A blank surname becomes null after trimming: "  " gives "" and then null, while " Silva "
     * gives "Silva".
     */
    val lastName = FormField(FormFieldType.NAME, "Label_wdaa_last_name", true, initialValue = guest.lastname?.trim().takeIf { it?.isEmpty() == false }, iconRes = R.drawable.ic_field_name)
    /**
     * The stored gender string goes through Gender.valueOf, which throws if it names no enum
     * constant; otherwise it yields the same name.
     */
    val gender = FormField(FormFieldType.SELECT(Gender.values().map { GenderUI(it) }), "Label_wdaa_gender", initialValue = guest.gender?.let { Gender.valueOf(it).name })
    val birthday = FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", true, initialValue = guest.identity?.birthdate, iconRes = com.zalletra.checkinnonius.R.drawable.ic_field_birth)
    /**
     * The nationality code is used as both language and country of a Locale, and the country's
     * name is shown in the device language. For example, "PT" shows as "Portugal" under an English
     * default locale.
     */
    val nationality = FormField(FormFieldType.COUNTRY, "Label_wdaa_form_nationality", true, initialValue = guest.identity?.nationality?.name?.let { country -> java.util.Locale(country, country).getDisplayCountry(Locale.getDefault()) }, iconRes = R.drawable.ic_field_country)
    val identityType = FormField(FormFieldType.SELECT(Type.values().map { IdentityTypeUI(it) }), "identity_type", initialValue = guest.identity?.type?.let { Type.valueOf(it).name })
    val identityNumber = FormField(FormFieldType.NUMBER, "identity_number", true, initialValue = guest.identity?.number, iconRes = R.drawable.ic_field_general)
    val identityIssuer = FormField(FormFieldType.TEXT, "identity_issuer", true, initialValue = guest.identity?.issuer, iconRes = R.drawable.ic_field_general, capitalized = true)
    val identityExpiration = FormField(FormFieldType.ANY_DATE, "identity_expiration_date", true, initialValue = guest.identity?.expiryDate, iconRes = com.zalletra.checkinnonius.R.drawable.ic_field_date)
    val phone = FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", true, initialValue = guest.phone, iconRes = R.drawable.ic_field_phone)
    val membership = FormField(FormFieldType.TEXT, "membership_label", false, initialValue = guest.membershipnumber, iconRes = R.drawable.ic_field_general, capitalized = true)
    val address = FormField(FormFieldType.TEXT, "Label_wdaa_address", false, t("address_label_hint"), initialValue = guest.address?.addressline, iconRes = com.zalletra.checkinnonius.R.drawable.ic_field_address, capitalized = true)
    /**
     * The postal, city and country fields pass a null label and use the translated string as their
     * hint instead.
     */
    val postal = FormField(FormFieldType.TEXT, null, false, t("postal_label"), initialValue = guest.address?.postalcode, iconRes = com.zalletra.checkinnonius.R.drawable.ic_field_address, capitalized = true)
    val city = FormField(FormFieldType.TEXT, null, false, t("Label_wdaa_city"), initialValue = guest.address?.city, iconRes = com.zalletra.checkinnonius.R.drawable.ic_field_address, capitalized = true)
    val country = FormField(FormFieldType.COUNTRY, null, true, t("Label_wdaa_country"), initialValue = guest.address?.countrycode, iconRes = com.zalletra.checkinnonius.R.drawable.ic_field_address)

    /**
     * This field exists only when showCommentsField is true; otherwise it is null.
     */
    val observations: FormField?
            = if (showCommentsField) FormField(FormFieldType.LONG_TEXT, t("label_observations"), false, initialValue = commentsValue, iconRes = R.drawable.ic_field_general) else null

    /**
     * The position in this list sets the display order. The list can hold a null entry for
     * observations.
     */
    val fields: List<FormField?> = listOf(firstName, lastName, gender, birthday, nationality, identityType, identityNumber, identityIssuer, identityExpiration, phone, membership, address, postal, city, country, observations)

    /**
     * filterNotNull drops the absent observations field, so the Form only holds real fields.
     */
    val form: Form by lazy { Form(fields.filterNotNull(), t("checkin_label")) }

    val formUI: FormUI by lazy { FormUI(activity, form) }

    /**
     * Because ui is lazy, build() runs only once, on first access. It returns the layout together
     * with the Completable from that build.
     */
    val ui: Pair<LinearLayout, Completable> by lazy {
        val completable = formUI.build()
        formUI.layout to completable
    }

    /**
     * Returns the fields that failed validation and shows one toast if there are any. An empty
     * list means the form is valid.
     */
    fun validate(): List<FormFieldWithViews> {
        val validateForm = formUI.validateForm()
        if (validateForm.isNotEmpty()) CodeUtils.toast(t("validate_checkin_msg"))
        return validateForm
    }

    fun result(): CheckinGuestFormResult {

        // observations is only dereferenced when showCommentsField is true, which is the only case
        // where it was created.
        val comments = if (showCommentsField) (formUI.viewsAndFields.find { it.formField == observations!! }?.fieldView as? TextField)?.result else null

        // Each lookup finds the view bound to a FormField and casts it to the expected view type.
        // A missing view, a wrong type or a null result falls through to the exception.
        val fn = (formUI.viewsAndFields.find { it.formField == firstName }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("First Name is null!")
        val ln = (formUI.viewsAndFields.find { it.formField == lastName }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Last Name is null!")
        // Phone and membership are optional, so they may stay null in the copied guest.
        val phone = (formUI.viewsAndFields.find { it.formField == this.phone }?.fieldView as? TextField)?.result
        val member = (formUI.viewsAndFields.find { it.formField == membership }?.fieldView as? TextField)?.result

        val address = (formUI.viewsAndFields.find { it.formField == this.address }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Address is null!")
        val postal = (formUI.viewsAndFields.find { it.formField == this.postal }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Postal Address is null!")
        val city = (formUI.viewsAndFields.find { it.formField == this.city }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Address City is null!")
        // The address country keeps the selected country's code, not its display name.
        val country = (formUI.viewsAndFields.find { it.formField == this.country }?.fieldView as? CountryField)?.countryResult?.code ?: throw IllegalArgumentException("Address Country is null!")
        val addr = Address(address, postal, city, country)

        // The selected option is cast to IdentityTypeUI, and its enum constant's name is stored.
        val identityType = ((formUI.viewsAndFields.find { it.formField == this.identityType }?.fieldView as? SelectField)?.result as IdentityTypeUI).t.name
        val identityNumber = (formUI.viewsAndFields.find { it.formField == this.identityNumber }?.fieldView as? TextField)?.result
                ?: throw IllegalArgumentException("Identity Number is null!")
        val identityIssuer = (formUI.viewsAndFields.find { it.formField == this.identityIssuer }?.fieldView as? TextField)?.result
                ?: throw IllegalArgumentException("Identity Issuer is null!")
        // The calendar time is converted to an Instant, then to a local date in the system zone,
        // giving an ISO string such as "2030-05-31".
        val identityExpDate = (formUI.viewsAndFields.find { it.formField == identityExpiration }?.fieldView as? DateField)?.calendar?.time
                ?.let { DateTimeUtils.toInstant(it).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
                ?: throw IllegalArgumentException("Identity Expiry Date is null!")

        // The selected country code must match a Nationality constant name, because valueOf throws
        // otherwise.
        val nationality = Nationality.valueOf((formUI.viewsAndFields.find { it.formField == this.nationality }?.fieldView as? CountryField)?.countryResult?.code ?: throw IllegalArgumentException("Nationality is null!"))
        val birthday = (formUI.viewsAndFields.find { it.formField == this.birthday }?.fieldView as? DateField)?.calendar?.time
                ?.let { DateTimeUtils.toInstant(it).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
                ?: throw IllegalArgumentException("Birthday is null!")
        val ident = Identity(identityType, identityNumber, identityIssuer, identityExpDate, nationality, birthday)

        val gend = ((formUI.viewsAndFields.find { it.formField == gender }?.fieldView as? SelectField)?.result as GenderUI).g.name

        // copy replaces only the edited fields and keeps every other property of the original
        // guest.
        val g = guest.copy(firstname = fn, lastname = ln, address = addr, gender = gend, membershipnumber = member, phone = phone, identity = ident)

        // comments is null when the observations field is hidden.
        return CheckinGuestFormResult(comments, g)
    }
}
