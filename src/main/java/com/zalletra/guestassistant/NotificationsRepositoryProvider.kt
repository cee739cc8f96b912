/*
 * Looks up a NotificationsRepository in the Koin instance registry whenever it is invoked, using
 * the component's Koin with the given name, optional scope and parameter definition.
 */
package com.zalletra.guestassistant

import android.content.ComponentCallbacks

import com.zalletra.guestassistant.notifications.NotificationsRepository

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class NotificationsRepositoryProvider(
        private val callbacks: ComponentCallbacks,
        private val name: String,
        private val scope: Scope?,
        private val parameters: ParameterDefinition): () -> NotificationsRepository {
    /**
     * Each call does a fresh registry lookup; the cast throws ClassCastException if the registry
     * returns a different type.
     */
    operator override fun invoke(): NotificationsRepository =
            (callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, NotificationsRepository::class, scope, parameters))) as NotificationsRepository
}
