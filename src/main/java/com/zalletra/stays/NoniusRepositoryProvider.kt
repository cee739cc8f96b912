/*
 * Defers lookup of the Nonius check-in repository: every invocation asks the component's Koin
 * registry for the instance matching the stored name and scope.
 */
package com.zalletra.stays

import android.content.ComponentCallbacks

import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

private class NoniusRepositoryProvider(
	private val callbacks: ComponentCallbacks,
	private val name: String,
	private val scope: Scope?,
	private val parameters : () -> ParameterList
) : () -> Any?
{
	/**
	 * The result is untyped, so callers must cast it to the repository interface.
	 */
	override fun invoke()
		: Any?
		= callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, CheckinNoniusRepositoryInterface::class, scope, parameters))
}
