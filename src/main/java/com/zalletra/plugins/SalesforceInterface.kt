/*
 * Declares an init contract that takes the app and several id, token and endpoint strings; the
 * default body does nothing.
 */
package com.zalletra.plugins

import android.app.Application

interface SalesforceInterface {
    fun init(
        app: Application,
        appId: String,
        accessToken: String,
        senderId: String,
        endpoint: String,
        mid: String
    ) {
    }
}
