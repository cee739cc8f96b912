/*
 * Forwards each line from OkHttp's logging interceptor to the debug log under the given tag.
 */
package com.zalletra.news.Utils

import com.renleren.common.utils.Log
import okhttp3.logging.HttpLoggingInterceptor

class ApiFlightsLogger(val tag: String ) : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Log.d(tag, message)
    }
}
