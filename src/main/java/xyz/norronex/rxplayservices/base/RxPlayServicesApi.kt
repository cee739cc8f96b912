/*
 * Adapts the callback-driven GoogleApiClient lifecycle to RxJava. create builds one client per
 * subscriber, with a single object serving as both connection listeners, and bridges the inner
 * action observable made for that client to the outer emitter. A SerialDisposable links the two,
 * so the outer cancellable can reach whichever inner subscription exists. buildClient picks the
 * addApi overload from the runtime type of the descriptor's options.
 */
package xyz.norronex.rxplayservices.base

import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.SerialDisposable

/**
 * Base of the Rx Play Services APIs. Each subscription builds its own GoogleApiClient with the
 * described API, connects it, and runs the action once connected; disposing stops the action and
 * then disconnects the client. Connection failures reach subscribers as ApiException.
 */
abstract class RxPlayServicesApi<V, O : Api.ApiOptions>(
        val apiClientDescriptor: ApiClientDescriptor,
        val apiDescriptor: ApiDescriptor<V, O>) {

    protected fun <T> create(actionFactory: (GoogleApiClient) -> ObservableOnSubscribe<T>): Observable<T> {
        return Observable.create { emitter ->
            val action = SerialDisposable()
            // lateinit because the callbacks object is built before the client and reads client
            // only later, inside onConnected.
            lateinit var client: GoogleApiClient

            val callbacks = object : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
                override fun onConnected(connectionHint: Bundle?) {
                    try {
                        // Holding the inner subscription lets the cancellable dispose it. If the
                        // container was already disposed, replace disposes the new subscription at
                        // once.
                        action.replace(Observable.create(actionFactory(client))
                                .subscribe({ emitter.onNext(it) }, { emitter.tryOnError(it) }, { emitter.onComplete() }))
                    } catch (e: Throwable) {
                        // Covers actionFactory or the inner subscribe throwing. tryOnError drops
                        // the error when the subscriber is already gone.
                        emitter.tryOnError(e)
                    }
                }

                override fun onConnectionSuspended(cause: Int) {
                    // A suspension ends the stream rather than waiting for a reconnect, and ending
                    // it runs the cancellable, which disconnects.
                    emitter.tryOnError(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED, "GoogleApiClient connection suspended, cause $cause")))
                }

                override fun onConnectionFailed(result: ConnectionResult) {
                    emitter.tryOnError(ApiException(Status(result.errorCode, result.errorMessage, result.resolution)))
                }
            }

            client = buildClient(callbacks, callbacks)
            // Set before connect, so a subscriber that disposes while the client is still
            // connecting still disconnects it; the isConnecting check covers that window.
            emitter.setCancellable {
                action.dispose()
                if (client.isConnected || client.isConnecting) client.disconnect()
            }
            client.connect()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildClient(connectionCallbacks: GoogleApiClient.ConnectionCallbacks,
                            connectionFailedListener: GoogleApiClient.OnConnectionFailedListener): GoogleApiClient {
        val builder = GoogleApiClient.Builder(apiClientDescriptor.context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
        val options = apiDescriptor.options
        if (options is Api.ApiOptions.HasOptions) {
            // The cast is unchecked because O is not known to be HasOptions at compile time.
            // RxFusedLocationApi passes Unit, which takes the other branch.
            builder.addApi(apiDescriptor.api as Api<Api.ApiOptions.HasOptions>, options)
        } else {
            builder.addApi(apiDescriptor.api as Api<out Api.ApiOptions.NotRequiredOptions>)
        }
        return builder.build()
    }
}
