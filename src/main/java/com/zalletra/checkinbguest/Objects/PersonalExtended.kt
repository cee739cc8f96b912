/*
 * Extended personal data, holding only an optional mobile phone number.
 */
package com.zalletra.checkinbguest.Objects

data class PersonalExtended(
        var mobile_phone_number: String? = null
)
