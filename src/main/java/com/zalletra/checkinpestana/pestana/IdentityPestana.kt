/*
 * Mutable identity form with every field optional, holding dates as OffsetDateTime and nationality
 * as a plain String, unlike the Gson-mapped Identity.
 */
package com.zalletra.checkinpestana.pestana

import org.threeten.bp.OffsetDateTime

data class IdentityPestana(
    var type: String? = null,
    var number: String? = null,
    var issuer: String? = null,
    var expirydate: OffsetDateTime? = null,
    var nationality: String? = null,
    var birthdate: OffsetDateTime? = null,
)
