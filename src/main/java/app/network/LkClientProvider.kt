/*
 * Builds a Retrofit LKClient and caches it, rebuilding only when the token or endpoint held by
 * LKNetworkDataRepository differs from the pair the cached client was built with. getClient throws
 * LKClientException when either value is null. Otherwise it returns the cached client or builds
 * one on an OkHttp client whose interceptor, addAuthHeader, puts the token on every request. The
 * cached token, endpoint and client are private state, read and written only inside the
 * synchronized getClient.
 */
package app.network

import android.util.Log
import br.com.alneno.indigo.lklib.network.LKClient
import br.com.alneno.indigo.lklib.network.LKNetworkDataRepository
import com.squareup.moshi.Moshi
import app.errors.LKClientException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object LkClientProvider {

    private var authToken: String? = null

    private var endpointUrl: String? = null

    private var client: LKClient? = null

    @Synchronized
    fun getClient(): LKClient {

        val authToken = LKNetworkDataRepository.authorizationToken ?: throw LKClientException("Authorization token is not available.")
        val endpointUrl = LKNetworkDataRepository.endpointUrl ?: throw LKClientException("Endpoint URL is not available.")

        // Reuse the cached client only while the token and endpoint are unchanged
        val alreadyCachedEndpoint = authToken == this.authToken && endpointUrl == this.endpointUrl

        // Copied into a local val so that the null check below can smart-cast it.
        val client = this.client

        if (alreadyCachedEndpoint && client != null) {
            return client
        } else {
            // The interceptor captures this call's token, so a client built earlier keeps sending
            // the old token; that is why a changed token forces a new client instead of reuse.
            val newClient = OkHttpClient.Builder()
                    .addInterceptor { chain -> addAuthHeader(authToken, chain) }
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()

            val moshi = Moshi.Builder().build()
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .baseUrl(endpointUrl)
                    .client(newClient)
                    .build()

            // The cache is written only after both builders succeed, so an exception from build
            // leaves the earlier client and its pair cached.
            this.authToken = authToken
            this.endpointUrl = endpointUrl
            this.client = retrofit.create(LKClient::class.java)

            return this.client!!
        }
    }

    private fun addAuthHeader(authToken: String, chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().addHeader("authorization", authToken).build()
        Log.d("LKServerNetwork", request.url.toString())
        return chain.proceed(request)
    }
}
