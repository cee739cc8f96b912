/*
 * Holds a backend key record and decides whether its key can be used right now: keyIsValid rejects
 * any reported error, any state other than created or accepted, and any time outside the
 * arrival-to-departure window.
 */
package com.zalletra.doorlock.backend

import org.threeten.bp.OffsetDateTime

data class KeyResponse(
    val id: Long? = null,
    val tenant: String? = null,
    val device_id: String? = null,
    val room_number: String? = null,
    val arrival_date: OffsetDateTime? = null,
    val departure_date: OffsetDateTime? = null,
    val extended: KeyResponseExtended? = null,
    override val state: String? = null,
    private val credential_id: String? = null,
    override val error: String? = null,
    override val error_msg: String? = null
) : BackendApiHasError {

    enum class KeyState {
        created, accepted, denied, deleted
    }

    // Trimmed credential id; blank ids are treated as absent
    @delegate:Transient
    val credentialId : String? by lazy {
        credential_id
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    /**
     * valueOf is case-sensitive, so a state such as "Created" throws IllegalArgumentException.
     */
    val keyState: KeyState? get()=state?.let{KeyState.valueOf(it)}

    val keyIsValid
        get() : Boolean {
            if (hasError)
                return false
            // A null or unparsed state gives a null keyState, which also fails this check.
            if (keyState != KeyState.created && keyState != KeyState.accepted)
                return false
            // Arrival must be strictly before now and departure strictly after it; a null date
            // leaves that side open, and an exactly equal time fails.
            val now= OffsetDateTime.now()
            val arrivalDate=arrival_date
            if (arrivalDate!=null && !arrivalDate.isBefore(now))
                return false
            val departureDate=departure_date
            if (departureDate!=null && !departureDate.isAfter(now))
                return false
            return true
        }

}
