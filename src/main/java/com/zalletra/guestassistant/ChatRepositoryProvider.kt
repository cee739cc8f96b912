/*
 * Looks up a ChatRepository in the Koin instance registry whenever it is invoked, using the
 * component's Koin with the given name, optional scope and parameter definition.
 */
package com.zalletra.guestassistant

import android.content.ComponentCallbacks

import com.zalletra.guestassistant.chat.ChatRepository

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class ChatRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val name: String,
        private val scope: Scope?,
        private val parameters: ParameterDefinition): () -> ChatRepository {
    /**
     * Each call does a fresh registry lookup; the cast throws ClassCastException if the registry
     * returns a different type.
     */
    operator override fun invoke(): ChatRepository =
            (callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, ChatRepository::class, scope, parameters))) as ChatRepository
}
