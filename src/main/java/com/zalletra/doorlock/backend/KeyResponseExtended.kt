/*
 * Nullable extra key details nested in KeyResponse.extended, including the hex-string key data.
 */
package com.zalletra.doorlock.backend

data class KeyResponseExtended(
    val key_data_hex: String?,
    val short_key_data_hex: String?,
    val bluetooth_name: String?,
    val guest_email: String?
)
