/*
 * Wraps a Koin lookup as a zero-argument function: each invoke asks the instance registry for a
 * DoorLockManager by name, scope and parameters.
 */
package com.zalletra.doorlock.integration

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent

class DoorLockManagerResolver(private val component: KoinComponent, private val name: String, private val scope: Scope?, private val parameters: ParametersDefinition)
    : Function0<DoorLockManager> {

    /**
     * Nothing is cached here, so every call goes back to the registry.
     */
    override operator fun invoke(): DoorLockManager =
            component.koin.instanceRegistry.resolve(InstanceRequest(name, DoorLockManager::class, scope, parameters))
}
