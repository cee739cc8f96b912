package com.zalletra.guestassistant

import io.swagger.client.model.CountryDTO

/**
 * Maps a country ISO code to the server's country id, from pairs such as "PT:1 ES:2" (the
 * `server_country_ids` string; pairs are split by spaces, commas or new lines).
 */
class CountryIsoCodeToServerId(serverCountryIds: String) {

    private val ids: Map<String, Long> = serverCountryIds
        .split(' ', ',', ';', '\n', '\t')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .mapNotNull { pair ->
            val (iso, id) = pair.split(':', '=').takeIf { it.size == 2 } ?: return@mapNotNull null
            id.trim().toLongOrNull()?.let { iso.trim().uppercase() to it }
        }
        .toMap()

    fun serverId(countryIsoCode: String): Long? = ids[countryIsoCode.trim().uppercase()]

    /**
     * The country as the API takes it: the ISO code, with the server's id when it is known.
     */
    fun countryDTO(countryIsoCode: String): CountryDTO =
        CountryDTO().id(serverId(countryIsoCode)).isoCode(countryIsoCode)
}
