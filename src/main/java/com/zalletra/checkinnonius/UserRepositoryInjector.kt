/*
 * Defers getting a UserRepositoryInterface until invoked, then resolves it from the Koin instance
 * registry with the stored name, scope and parameters.
 */
package com.zalletra.checkinnonius

import com.zalletra.guestassistant.user.UserRepositoryInterface
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent

class UserRepositoryInjector(
    private val koinComponent: KoinComponent,
    private val name: String,
    private val scope: Scope,
    private val parameters: ParameterDefinition
) : () -> UserRepositoryInterface {
    override fun invoke(): UserRepositoryInterface = koinComponent.getKoin().instanceRegistry.resolve(InstanceRequest(name, UserRepositoryInterface::class, scope, parameters))
}
