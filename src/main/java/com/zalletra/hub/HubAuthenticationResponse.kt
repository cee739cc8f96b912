/*
 * Carries one stay record as nullable fields with null defaults: identifier, tenant, account,
 * state, room and date strings, plus nested mapper, guest, rights and extended objects.
 */
package com.zalletra.hub

import java.io.Serializable

data class HubAuthenticationResponse(
    var id: Int? = null,
    var tenant: String? = null,
    var mapper: PmsMapper? = null,
    var accountId: String? = null,
    var state: Int? = null,
    var roomNumber: String? = null,
    var oldRoomNumber: String? = null,
    var arrival: String? = null,
    var departure: String? = null,
    var lastModified: String? = null,
    var guest: PmsGuest? = null,
    var rights: PmsRights? = null,
    var extended: PmsExtendedFields? = null,
) : Serializable
