/*
 * Merges a server registration or profile reply into a local User. Server ids and the session
 * replace the local ones, and a locally set name wins. Email and phone prefer the server value,
 * and a value equal to the fixed literal is cleared to null. The registration merge also adopts
 * the server code and access token.
 */
package com.zalletra.guestassistant.user

import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ChatUserRegistrationDTO

private fun User.merge(dto: ChatUserRegistrationDTO) = copy(
    // The registration code takes the place of the locally generated uuid
    code = dto.code,
    accessToken = dto.accessToken ?: accessToken,
    serverId = dto.id,
    userId = dto.userId.toLong(),
    name = name ?: dto.name,
    email = (dto.email ?: email).takeIf { it != "no_email@no.email" },
    phone = (dto.telephone ?: phone).takeIf { it != "00000000" },
    modifiedLocally = false,
    sessionId = dto.session.id
)

private fun User.merge(dto: ChatUserFullDTO) = copy(
    name = name ?: dto.name,
    email = (dto.email ?: email).takeIf { it != "no_email@no.email" },
    phone = (dto.telephone ?: phone).takeIf { it != "00000000" },
    serverId = dto.id,
    userId = dto.userId.toLong(),
    sessionId = dto.session.id
)
