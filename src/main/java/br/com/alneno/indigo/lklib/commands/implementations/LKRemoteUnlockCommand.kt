/*
 * Starts a server-side unlock for one door and passes its outcome to the caller's callback.
 * remoteUnlock gets a client from the provider, creates the remote unlock call for doorId and
 * enqueues it with a RemoteUnlockCallback that wraps an inner forwarder. The forwarder passes
 * results, connection errors and response errors to callback unchanged.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Log
import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError
import app.network.LkClientProvider
import app.errors.LKClientException

class LKRemoteUnlockCommand(val doorId: Int, val callback: LKSignCommandMessageRest.CommunicationCallback) {

    private inner class CallbackForwarder : LKSignCommandMessageRest.CommunicationCallback {

        override fun onResult(message: String, tag: String?) {
            callback.onResult(message, tag)
        }

        override fun onConnectionError() {
            callback.onConnectionError()
        }

        override fun onResponseError(error: LKSignCommandMessageError) {
            callback.onResponseError(error)
        }
    }

    fun remoteUnlock() {

        val forwarder = CallbackForwarder()
        try {
            val lkClient = LkClientProvider.getClient()
            // If the provider returns null, no call is created or enqueued and callback receives
            // nothing.
            val call = lkClient?.createRemoteUnlockMessage(doorId)
            call?.enqueue(LKSignCommandMessageRest.RemoteUnlockCallback(forwarder))
        } catch (e: LKClientException) {
            // A client exception is logged and reported to the callback as a connection error.
            Log.d("LKLIBNETWORK", e.message ?: "" )
            forwarder.onConnectionError()
        }
    }
}
