/*
 * Carries optional reservation and guest details; every field may be null.
 */
package com.zalletra.doorlock.backend

data class Extended(
    val reservation_number: String?,
    val guest_name: String?,
    val account_id: String?,
    val guest_email: String?
)
