/*
 * Resolves the ChatRepository by name, scope and parameters from the Koin registry reachable
 * through the given component; the lookup happens on invocation, not at construction.
 */
package com.zalletra.guestassistant.chat

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

/** Resolves the [ChatRepository] from the Koin instance registry of the given component. */
internal class ChatRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val name: String, scope: Scope?, parameters: ParameterDefinition) : () -> ChatRepository {
    private val scope: Scope?
    private val parameters: ParameterDefinition

    init {
        this.scope = scope
        this.parameters = parameters
    }

    /**
     * No result is cached, so every call repeats the registry resolve with the same request
     * values.
     */
    override fun invoke(): ChatRepository {
        return callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, ChatRepository::class, scope, parameters))
    }
}
