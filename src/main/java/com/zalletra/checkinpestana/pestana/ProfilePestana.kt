/*
 * Member profile whose mutable fields are all nullable and default to null.
 */
package com.zalletra.checkinpestana.pestana

data class ProfilePestana(
    var id: String? = null,
    var title: String? = null,
    var firstname: String? = null,
    var lastname: String? = null,
    var address: AddressPestana? = null,
    var membershipnumber: String? = null,
    var phone: String? = null,
    var identity: IdentityPestana? = null) {

    /**
     * Trims title, first name and last name, drops any that are null or blank, and joins the rest
     * with single spaces. For example, " Mr ", null and "Silva" give "Mr Silva", and all missing
     * gives "".
     */
    val nameWithTitle: String
        get() = listOfNotNull(
            title?.trim()?.ifEmpty { null },
            firstname?.trim()?.ifEmpty { null },
            lastname?.trim()?.ifEmpty { null }
        ).joinToString(" ")
}
