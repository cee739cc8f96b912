/*
 * Lists the serverId value of every stored ChatMessage through an unfiltered property query.
 */
@file:JvmName("ChatRepositoryKt")

package com.zalletra.guestassistant.chat

import io.objectbox.Box

val Box<ChatMessage>.allServerIds: LongArray
    get() = query()
            .build()
            .use { it.property(ChatMessage_.serverId).findLongs()!! }
