package com.zalletra.doorlock.backend

/**
 * Answer to POST/GET doorlock/setup. The invitation id (the code the lock SDK is set up with) may be
 * missing while the backend is still preparing it; blank ids count as missing.
 */
data class SetupResponse(
    val id: Long? = null,
    val tenant: String? = null,
    val device_id: String? = null,
    val room_number: String? = null,
    override val state: String? = null,
    private val invitation_id: String? = null,
    override val error: String? = null,
    override val error_msg: String? = null
) : BackendApiHasError {

    val invitationId: String?
        get() = invitation_id?.trim()?.takeIf { it.isNotEmpty() }
}
