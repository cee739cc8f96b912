/*
 * Provides deferred resolution of the reservations repository: each invocation resolves it from
 * the component's Koin container using the stored name, scope and parameter supplier.
 */
package com.zalletra.stays

import android.content.ComponentCallbacks

import com.zalletra.checkinpestana.Bd.ReservationsRepository

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

private class ReservationsRepositoryProvider(
	private val callbacks: ComponentCallbacks,
	private val name: String,
	private val scope: Scope?,
	private val parameters : () -> ParameterList
) : () -> Any?
{
	override fun invoke()
		: Any?
		= callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, ReservationsRepository::class, scope, parameters))
}
