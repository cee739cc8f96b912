/*
 * Wraps a deferred Koin lookup: each invocation resolves the Pestana check-in repository interface
 * by name and scope from the component's container.
 */
package com.zalletra.stays

import android.content.ComponentCallbacks

import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

private class CheckinPestanaRepositoryProvider(
	private val callbacks: ComponentCallbacks,
	private val name: String,
	private val scope: Scope?,
	private val parameters : () -> ParameterList
) : () -> Any?
{
	/**
	 * The parameter supplier is passed on uncalled, leaving Koin to decide whether to evaluate it.
	 */
	override fun invoke()
		: Any?
		= callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, CheckinPestanaRepositoryInterface::class, scope, parameters))
}
