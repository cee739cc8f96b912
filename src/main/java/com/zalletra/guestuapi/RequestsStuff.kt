/*
 * Kotlin extensions and a factory function for building RequestFullDTO objects fluently. Each
 * extension wraps a bare id or key/value pair in the matching swagger model object before handing
 * it to the DTO's own setter. The factory fills in platform, OS, user, source application, target
 * entity and type in one chain, and the item extensions can then add request items to the result.
 */
package com.zalletra.guestuapi

import io.swagger.client.model.ApplicationDTO
import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.EntityDTO
import io.swagger.client.model.RequestFullDTO
import io.swagger.client.model.RequestFullDTO.MobileOSEnum
import io.swagger.client.model.RequestFullDTO.PlatformEnum
import io.swagger.client.model.RequestItemDTO
import io.swagger.client.model.RequestTypeDTO

/**
 * Extensions to simplify creating new requests.
 */

fun RequestFullDTO.chatUserId(id: Long) : RequestFullDTO = chatUser(ChatUserFullDTO().id(id))

fun RequestFullDTO.typeId(id: Int) : RequestFullDTO =
        type(RequestTypeDTO().id(id))

fun RequestFullDTO.addItem(key: String, value: String) =
        addRequestItemsItem(RequestItemDTO().key(key).value(value))

/**
 * Values may be null, so an item can carry a key with no value; items are added in argument order,
 * and the same DTO is returned for chaining.
 */
fun RequestFullDTO.addItems(vararg items: Pair<String, String?>): RequestFullDTO {
    items.map { (key, value) -> RequestItemDTO().key(key).value(value) }.forEach(this::addRequestItemsItem)
    return this
}

/**
 * Builds a fresh item list from the map's entries and passes it to requestItems, unlike addItem
 * and addItems, which append one item at a time.
 */
fun RequestFullDTO.items(map: Map<String, String>) =
        requestItems(map.map { (key, value) -> RequestItemDTO().key(key).value(value) })

/**
 * isGP picks GUESTUPHONE over B2BAPP as the platform, while the mobile OS is set to ANDROID
 * whatever the arguments are.
 */
fun requestFullDTO(chatUserId: Long, appId: Long, entityId: Long, typeId: Int, isGP: Boolean) =
        RequestFullDTO()
                .platform(if (isGP) PlatformEnum.GUESTUPHONE else PlatformEnum.B2BAPP)
                .mobileOS(MobileOSEnum.ANDROID)
                .chatUser(ChatUserFullDTO().id(chatUserId))
                .sourceApplication(ApplicationDTO().id(appId))
                .targetEntity(EntityDTO().id(entityId))
                .type(RequestTypeDTO().id(typeId))
