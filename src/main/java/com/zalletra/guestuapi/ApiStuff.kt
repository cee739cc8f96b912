/*
 * Builds a swagger OAuth handler for the password flow against the identity server at authHost.
 * Its own OkHttp client sends the token-client credentials through HttpBasicAuth and logs at BASIC
 * level. The token request carries the user's credentials and scopes. OAuthDeviceApiClient
 * registers the result under "oauth2".
 */
package com.zalletra.guestuapi

import com.renleren.common.utils.Log
import io.swagger.client.auth.HttpBasicAuth
import io.swagger.client.auth.OAuth
import io.swagger.client.auth.OAuthFlow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.oltu.oauth2.client.request.OAuthClientRequest

fun createOAuth(authHost: String, tokenUsername: String, tokenPassword: String, username: String, password: String): OAuth {
    val okBuilder = OkHttpClient.Builder()
    // Added before the logging interceptor, so the logger sees requests that already carry these
    // credentials.
    okBuilder.addInterceptor(HttpBasicAuth(tokenUsername, tokenPassword))
    val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Log.d("OAuth", message)
        }
    })
    // BASIC keeps credentials and tokens in headers and bodies out of the log
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

    okBuilder.addInterceptor(loggingInterceptor)

    val builder: OAuthClientRequest.TokenRequestBuilder = OAuthClientRequest.tokenLocation(authHost + "/idserver/connect/token")
            .setScope("openid token_validation user_info appgenerator_identity appgenerator_b2bapps_core")
            .setUsername(username).setPassword(password)

    val oAuth = OAuth(okBuilder.build(), builder)
    oAuth.flow = OAuthFlow.password
    oAuth.authenticationRequestBuilder = OAuthClientRequest
            .authorizationLocation(authHost + "/idserver/connect/authorize")
    return oAuth
}
