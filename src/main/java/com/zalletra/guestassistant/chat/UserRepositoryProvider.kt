/*
 * Resolves the UserRepositoryInterface by name, scope and parameters from the Koin registry
 * reachable through the given component, in the same way as the chat repository provider.
 */
package com.zalletra.guestassistant.chat

import android.content.ComponentCallbacks
import com.zalletra.guestassistant.user.UserRepositoryInterface
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

/** Resolves the [UserRepositoryInterface] from the Koin instance registry of the given component. */
internal class UserRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val name: String, scope: Scope?, parameters: ParameterDefinition) : () -> UserRepositoryInterface {
    private val scope: Scope?
    private val parameters: ParameterDefinition

    init {
        this.scope = scope
        this.parameters = parameters
    }

    /**
     * Each invocation performs a fresh registry lookup; nothing is cached, so the result depends
     * on the registry state at call time.
     */
    override fun invoke(): UserRepositoryInterface {
        return callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, UserRepositoryInterface::class, scope, parameters))
    }
}
