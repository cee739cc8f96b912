/*
 * API client that adds the given OkHttp interceptors and keeps a bearer token named "userToken" in
 * step with an optional token stream. Each emitted token is trimmed, and a blank one becomes null,
 * before addUserAccessToken either updates the existing BearerAuth or registers a new one. Log
 * messages go through the supplied logger lambda.
 */
package com.zalletra.guestuapi

import io.reactivex.Observable
import io.swagger.client.ApiClient
import okhttp3.Interceptor

class UserAuthenticatedApiClient(apiHost: String, authTokenObservable: Observable<String>? = null, private val logger: (msg: String) -> Unit, vararg interceptors: Interceptor)
    : ApiClient(apiHost) {

    init {
        for (interceptor in interceptors) {
            okBuilder.addInterceptor(interceptor)
        }

        authTokenObservable?.doOnNext {
            // A null or whitespace-only token such as "  " trims to empty and is passed on as
            // null.
            addUserAccessToken(it?.trim().let { if (it.isNullOrEmpty()) null else it })
        }?.subscribe({
            logger("New AuthToken")
        }, {
            logger("AuthToken Error")
        })
    }

    /**
     * An existing BearerAuth is changed in place, even to null; a new one is registered only when
     * the token is non-null, so a null token before any login adds nothing.
     */
    fun addUserAccessToken(token: String? = null) {
        val basicAuth = apiAuthorizations["userToken"] as? BearerAuth
        if (basicAuth != null) {
            logger("CHANGING AUTH TOKEN! CHECK IF THEY REALLY DID CHANGE!")
            basicAuth.token = token
        } else if (token != null) {
            addAuthorization("userToken", BearerAuth(token))
        }
    }
}
