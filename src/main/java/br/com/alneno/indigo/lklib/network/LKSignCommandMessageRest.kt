/*
 * Wraps LKClient calls with Retrofit callbacks that turn HTTP outcomes into CommunicationCallback
 * events. sendCommandMessage enqueues a device reply and routes its result through
 * DeviceResponseCallback. The other two callback classes handle signed-command and remote-unlock
 * responses.
 */
package br.com.alneno.indigo.lklib.network

import android.util.Log
import app.network.LkClientProvider
import br.com.alneno.indigo.lklib.network.entity.LKCommandSignedMessage
import br.com.alneno.indigo.lklib.network.entity.LKLogRMessage
import br.com.alneno.indigo.lklib.network.entity.LKRemoteUnlockMessage
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError
import app.errors.LKClientException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LKSignCommandMessageRest {

    @JvmStatic
    fun sendCommandMessage(serialCode: String,
                           message: String,
                           waitingResponseId: String?,
                           callback: CommunicationCallback): Boolean {
        // Returns true unless LKClientException is thrown while getting the client or enqueuing; a
        // null client skips the request and still yields true.
        try {
            LkClientProvider.getClient()
                    ?.sendDeviceResponse(serialCode, message, waitingResponseId)
                    ?.enqueue(DeviceResponseCallback(callback))
            return true
        } catch (e: LKClientException) {
            Log.d("LKLIBNETWORK", e.message ?: "")
        }

        return false
    }

    class SignedMessageCallback(private val callback: CommunicationCallback) : Callback<LKCommandSignedMessage> {
        override fun onFailure(call: Call<LKCommandSignedMessage>, t: Throwable) {
            callback.onConnectionError()
        }

        override fun onResponse(call: Call<LKCommandSignedMessage>, response: Response<LKCommandSignedMessage>) {
            val responseBody = response.body()
            val errorBody = response.errorBody()

            // Retrofit gives a body only for 2xx responses and an error body only otherwise, so a
            // 4xx or 5xx response goes to fromBody and a 2xx response with an empty body falls
            // through to UNKNOWN.
            if (response.isSuccessful && errorBody == null && responseBody != null) {
                return callback.onResult(responseBody.message, responseBody.waitingResponseId)
            } else if (errorBody != null) {
                return callback.onResponseError(LKSignCommandMessageError.fromBody(errorBody))
            }

            callback.onResponseError(LKSignCommandMessageError.UNKNOWN)
        }
    }

    class DeviceResponseCallback(private val callback: CommunicationCallback) : Callback<LKLogRMessage> {
        /**
         * Connection failures are only logged, and the caller gets no callback.
         */
        override fun onFailure(call: Call<LKLogRMessage>, t: Throwable) {
            Log.d("LKLIBNETWORK", t.localizedMessage ?: "")
        }

        override fun onResponse(call: Call<LKLogRMessage>, response: Response<LKLogRMessage>) {
            val errorMessage = response.errorBody()

            if (response.isSuccessful && errorMessage == null && response.body() != null) {
                val responseMessage = response.body() ?: return
                // The device command is passed as the message, with no waitingResponseId.
                return callback.onResult(responseMessage.deviceCommand, null)
            }

            // Error responses are only logged, so the caller hears nothing.
            Log.d("LKLIBNETWORK", "${response.errorBody()}")
        }
    }

    class RemoteUnlockCallback(private val callback: LKSignCommandMessageRest.CommunicationCallback) : Callback<LKRemoteUnlockMessage> {
        override fun onFailure(call: Call<LKRemoteUnlockMessage>, t: Throwable) {
            callback.onConnectionError()
        }

        override fun onResponse(call: Call<LKRemoteUnlockMessage>, response: Response<LKRemoteUnlockMessage>) {
            // Trace: a 200 response with successful true gives onResult("OKOK"); a 200 response
            // with successful false gives UNKNOWN; a 412 response without a body gives
            // onConnectionError; any other response without a body, such as a 400, gives
            // FORM_ERROR.
            if (response.body() != null) {
                val responseBody = response.body()
                val errorBody = response.errorBody()

                if (responseBody != null && responseBody.successful) {
                    return callback.onResult("OKOK", null)
                } else if (errorBody != null) {
                    return callback.onResponseError(LKSignCommandMessageError.fromBody(errorBody))
                }

                callback.onResponseError(LKSignCommandMessageError.UNKNOWN)
            } else if (response.code() == 412) {
                callback.onConnectionError()
            } else {
                callback.onResponseError(LKSignCommandMessageError.FORM_ERROR)
            }
        }
    }

    /**
     * SignedMessageCallback and RemoteUnlockCallback call exactly one of these per response or
     * failure, while DeviceResponseCallback calls only onResult, and only on success.
     */
    interface CommunicationCallback {

        fun onResult(message: String, waitingResponseId: String?)

        fun onResponseError(error: LKSignCommandMessageError)

        fun onConnectionError()
    }
}
