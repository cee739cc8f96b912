/*
 * Turns a server error response body into one of four sign-command error cases. It parses the body
 * as LKCommandError JSON, logs its code and description, and falls back to UNKNOWN.
 */
package br.com.alneno.indigo.lklib.network.error

import android.util.Log
import br.com.alneno.indigo.lklib.LKLibEvents
import br.com.alneno.indigo.lklib.network.entity.LKCommandError
import com.squareup.moshi.Moshi
import okhttp3.ResponseBody

enum class LKSignCommandMessageError {
    FORM_ERROR,
    DOOR_NOT_FOUND,
    UNAUTHORIZED_OPERATION,
    UNKNOWN;

    companion object {
        @JvmStatic
        fun fromBody(errorBody: ResponseBody): LKSignCommandMessageError {
            return try {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(LKCommandError::class.java)
                // Any failure here lands in the catch and yields UNKNOWN, including unreadable
                // JSON and a null parse result tripping the !!. OkHttp's string() reads and closes
                // the body, so it can be read only once.
                val error = adapter.fromJson(errorBody.string())!!
                LKLibEvents.logServerError(error.errorCode, error.errorDescription)
                Log.d("LKSERVER", error.toString())
                return when (error.errorCode) {
                    101 -> FORM_ERROR
                    106 -> DOOR_NOT_FOUND
                    108 -> UNAUTHORIZED_OPERATION
                    else -> UNKNOWN
                }
            }
            catch (e: Exception) {
                return UNKNOWN
            }
        }
    }
}
