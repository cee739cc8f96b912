/*
 * Forwards each line from the dynamic link client's body-level HTTP logging to debug logging under
 * its tag.
 */
package com.zalletra.checkinbguest.Apis

import com.renleren.common.utils.Log

import okhttp3.logging.HttpLoggingInterceptor

class ApiCheckinBGuestClientLogger(private val tag: String) : HttpLoggingInterceptor.Logger  {
  override fun log(message: String) {
    Log.d(tag, message)
  }

}
