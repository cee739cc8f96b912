/*
 * Resolves the CheckinNoniusRepositoryInterface instance from Koin's instance registry by name,
 * type, scope and lazily supplied parameters, for callers that do not inject it themselves.
 */
package com.zalletra.checkinnonius

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent

object CheckinNoniusRepositoryProvider : KoinComponent {
    fun get(name: String, scope: Scope?, parameters: () -> ParameterList): CheckinNoniusRepositoryInterface =
        getKoin().instanceRegistry.resolve(
            InstanceRequest(name, CheckinNoniusRepositoryInterface::class, scope, parameters)
        )
}
