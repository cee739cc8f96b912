/*
 * Wraps a Retrofit-generated backend service so that each call returns an RxJava Single that
 * subscribes on the IO scheduler and fails when the response carries an error. The OkHttp client,
 * Retrofit instance and service are built lazily in that chain on first use, so the config URL is
 * read only then. Convenience overloads build request bodies from a guest config using the
 * configured tenant. Polling helpers re-query a setup or key until the backend has filled in an
 * invitation or credential id.
 */
package com.zalletra.doorlock.backend

import com.renleren.common.CFApp
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.retryWithDelay
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.doorlock.DoorLockGuestConfig
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.ZoneOffset
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class BackendApiClient(val backendConfig: BackendConfig) : BackendApi {

    /**
     * Thrown by the polling helpers to mark a response that is not yet complete; their retry
     * predicates match only these types.
     */
    class MissingInvitationId(msg: String) : RuntimeException(msg)
    class MissingCredentialId(msg: String) : RuntimeException(msg)

    companion object {
        val TAG: String = BackendApiClient::class.java.simpleName
    }

    /**
     * Every request gets the user-agent interceptor and full body logging to the debug log, with a
     * 120 second read timeout.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
            addInterceptor(HttpLoggingInterceptor(
                    HttpLoggingInterceptor.Logger {
                        Log.d(TAG, it)
                    }).apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
                    .readTimeout(120, TimeUnit.SECONDS)
        }.build()
    }

    private val retrofit: Retrofit by lazy {
        val url = backendConfig.url
        val baseUrl = if (url.isEmpty() || url.endsWith("/")) url else "$url/"
        Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JSON().gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
    }

    private val service: BackendApi by lazy {
        retrofit.create(BackendApi::class.java)
    }

    /**
     * A response whose theError is non-null becomes a BackendError carrying its state and error
     * text, so subscribers get onError instead of a value; responses without an error pass through
     * unchanged.
     */
    private inline fun <reified T : BackendApiHasError> Single<T>.adjust(): Single<T> {
        return this
                .subscribeOn(Schedulers.io())
                .map {
                    val e = it.theError
                    if (e != null) throw BackendError("${it.state} - $e")
                    it
                }
    }

    override fun createSetup(body: SetupRequest): Single<SetupResponse> = service.createSetup(body).adjust()
    override fun getSetup(id: String): Single<SetupResponse> = service.getSetup(id).adjust()

    override fun createKey(body: CreateKeyRequest): Single<KeyResponse> = service.createKey(body).adjust()
    override fun getKey(id: String): Single<KeyResponse> = service.getKey(id).adjust()

    override fun deleteKeySetup(id: String): Single<KeyResponse> = service.deleteKeySetup(id).adjust().subscribeOn(Schedulers.io())
    /**
     * Drops the response value but still fails when deleteKeySetup fails.
     */
    fun deleteKeySetupCompletable(id: String): Completable = Completable.fromSingle(deleteKeySetup(id))

    fun createSetup(guestConfig: DoorLockGuestConfig): Single<SetupResponse> {
        return createSetup(
                SetupRequest(backendConfig.tenant, guestConfig.deviceId, guestConfig.room)
        )
    }

    /**
     * Check-in and check-out keep the same instant but are expressed in UTC, e.g. 14:00+02:00
     * becomes 12:00Z.
     */
    fun createKey(guestConfig: DoorLockGuestConfig): Single<KeyResponse> =
            createKey(
                    CreateKeyRequest(
                            backendConfig.tenant,
                            guestConfig.deviceId,
                            guestConfig.room,
                            guestConfig.checkinDate.withOffsetSameInstant(ZoneOffset.UTC),
                            guestConfig.checkoutDate.withOffsetSameInstant(ZoneOffset.UTC),
                            Extended(
                                    guestConfig.reservationNumber,
                                    guestConfig.guestName,
                                    guestConfig.accountId,
                                    guestConfig.guestEmail
                            )
                    )
            )

    /**
     * A setup with a null invitationId is turned into MissingInvitationId. The predicate given to
     * retryWithDelay accepts only that type, so other failures such as BackendError or network
     * errors are not retried by it.
     */
    fun retryGetSetupUntilInvitationId(setupId: String): Single<SetupResponse> {
        return getSetup(setupId)
                .map {
                    if (it.invitationId == null) throw MissingInvitationId(it.toString())
                    it
                }
                .retryWithDelay(TAG, "Retrying for Invitation Id", 20, 1) { it is MissingInvitationId }
                .debugLog(TAG, "retryGetSetupUntilInvitationId")
    }

    /**
     * Works like retryGetSetupUntilInvitationId, but waits for a non-null credentialId and retries
     * only on MissingCredentialId.
     */
    fun retryGetKeyUntilCredentialId(keyId: String, guestConfig: DoorLockGuestConfig? = null): Single<KeyResponse> {
        return getKey(keyId)
                .map {
                    if (it.credentialId == null) throw MissingCredentialId(it.toString())
                    it
                }
                .retryWithDelay(TAG, "Retrying for Credential Id", 20, 1) { it is MissingCredentialId }
                .debugLog(TAG, "retryGetKeyUntilCredentialId")

    }

    override fun toString(): String {
        return "BackendApiClient($backendConfig)"
    }

}
