package com.zalletra.guestuapi

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.swagger.client.api.EndUsersApi
import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ChatUserRegistrationDTO

/**
 * Helper/extension for [EndUsersApi] to also subscribe to [Schedulers.io]
 */

fun EndUsersApi.registerEndUser(chatUser: ChatUserFullDTO): Single<ChatUserRegistrationDTO> =
        endUsersRegister(chatUser)
                .subscribeOn(Schedulers.io())
                .firstOrError()
