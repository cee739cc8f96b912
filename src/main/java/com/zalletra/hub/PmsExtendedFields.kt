/*
 * Holds optional extra stay details (document, contact, reservation and dlk_-prefixed values) as
 * nullable strings defaulting to null.
 */
package com.zalletra.hub

import java.io.Serializable

data class PmsExtendedFields(
    var document: String? = null,
    var phone_number: String? = null,
    var email: String? = null,
    var reservation_number: String? = null,
    var dlk_access_code: String? = null,
    var dlk_digital_key: String? = null,
    var dlk_serial_code: String? = null,
) : Serializable
