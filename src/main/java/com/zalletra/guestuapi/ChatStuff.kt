/*
 * Builds swagger chat DTOs from plain values. Two ChatUserHistoryRecordDTO extensions wrap raw
 * coordinates or an entity id in their nested DTOs. Two factories build outgoing messages with
 * fixed source, medium and type.
 */
package com.zalletra.guestuapi

import io.swagger.client.model.ChatMessageCreateDTO
import io.swagger.client.model.ChatMessageFullDTO
import io.swagger.client.model.ChatUserHistoryRecordDTO
import io.swagger.client.model.EntityDTO
import io.swagger.client.model.GeoPointDTO

/**
 * Takes two Doubles, so it does not clash with the member coordinates(GeoPointDTO) it delegates
 * to.
 */
fun ChatUserHistoryRecordDTO.coordinates(latitude: Double, longitude: Double): ChatUserHistoryRecordDTO {
    return coordinates(GeoPointDTO().latitude(latitude).longitude(longitude))
}

/**
 * The EntityDTO passed as hospitality has only its id set.
 */
fun ChatUserHistoryRecordDTO.hospitalityEntityId(entityId: Long): ChatUserHistoryRecordDTO {
    return hospitality(EntityDTO().id(entityId))
}

/**
 * Source, medium and type are always ZALLETRA, IP and TEXT; keep this and chatMessageCreateDTO in
 * step.
 */
fun chatMessageFullDTO(message: String, latitude: Double, longitude: Double): ChatMessageFullDTO {
    return ChatMessageFullDTO().message(message).source(ChatMessageFullDTO.SourceEnum.ZALLETRA).medium(ChatMessageFullDTO.MediumEnum.IP).type(ChatMessageFullDTO.TypeEnum.TEXT)
            .coordinates(GeoPointDTO().latitude(latitude).longitude(longitude))
}
/**
 * Builds the same fields as chatMessageFullDTO, but on the create DTO and its own enum types.
 */
fun chatMessageCreateDTO(message: String, latitude: Double, longitude: Double): ChatMessageCreateDTO {
    return ChatMessageCreateDTO().message(message).source(ChatMessageCreateDTO.SourceEnum.ZALLETRA).medium(ChatMessageCreateDTO.MediumEnum.IP).type(ChatMessageCreateDTO.TypeEnum.TEXT)
            .coordinates(GeoPointDTO().latitude(latitude).longitude(longitude))
}
