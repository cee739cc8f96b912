/*
 * Looks up a CheckinPestanaRepositoryInterface in Koin's instance registry by name, scope and
 * parameters on each call, and returns it untyped for the caller to cast.
 */
package com.zalletra.checkinpestana

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

class PestanaRepositoryResolver(private val callbacks: ComponentCallbacks, private val name: String, private val scope: Scope?, private val parameters: ParameterDefinition) : Function0<Any?> {
    override fun invoke(): Any? = callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, CheckinPestanaRepositoryInterface::class, scope, parameters))
}
