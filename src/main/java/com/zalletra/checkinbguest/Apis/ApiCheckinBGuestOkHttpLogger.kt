/*
 * Sends each line from the shared basic-level HTTP logger to debug logging under the given tag.
 */
package com.zalletra.checkinbguest.Apis

import com.renleren.common.utils.Log

import okhttp3.logging.HttpLoggingInterceptor

class ApiCheckinBGuestOkHttpLogger(private val tag: String) : HttpLoggingInterceptor.Logger {

  override fun log(message: String) {
    Log.d(tag, message)
  }
}
