/*
 * Defers getting a CheckinPestanaRepositoryInterface until invoked, then resolves it from the Koin
 * instance registry using the stored name, scope and parameters.
 */
package com.zalletra.checkinnonius

import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent

class CheckinPestanaRepositoryInjector(
    private val koinComponent: KoinComponent,
    private val name: String,
    private val scope: Scope,
    private val parameters: ParameterDefinition
) : () -> CheckinPestanaRepositoryInterface {
    override fun invoke(): CheckinPestanaRepositoryInterface = koinComponent.getKoin().instanceRegistry.resolve(InstanceRequest(name, CheckinPestanaRepositoryInterface::class, scope, parameters))
}
