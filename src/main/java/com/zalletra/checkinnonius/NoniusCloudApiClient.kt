/*
 * Authenticates a guest against one of two backends and turns both answers into a list of
 * HubAuthenticationResponse. When config.authenticateWithHub is set, it sends a salted SHA-256
 * signature to the hub service, which is built on the Koin-provided Server api URL with bearer
 * auth. Otherwise it signs an MD5 checksum with a timestamp and config.mac, calls authenticate on
 * the cloud service, then calls roomInfo for the returned reservation. Both branches turn an empty
 * result into AuthenticationError. Clients, Retrofit instances and services are built lazily, once
 * per instance, on first use.
 */
package com.zalletra.checkinnonius

import com.renleren.common.CFApp

import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.app.Server
import com.zalletra.app.t
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.hub.PmsExtendedFields
import com.zalletra.hub.PmsGuest
import io.reactivex.Flowable
import io.reactivex.Single
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.ByteString
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Nonius REST API
 *
 */
class NoniusCloudApiClient(val config: NoniusCloudConfig = NoniusCloudConfig()) : KoinComponent {

    companion object {
        const val shared_secret = "SHARED_SECRET_PLACEHOLDER"

        val TAG: String = NoniusCloudApiClient::class.java.simpleName

        /**
         * A getter, so each access rebuilds the 62-character list (26 lower, 26 upper, 10 digits)
         * that generateSalt draws from.
         */
        val acceptedChars: List<Char> get() = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    }

    /**
     * Injected through Koin and read only in the non-hub branch, to prefer the signed-in user's
     * name.
     */
    private val userRepo: UserRepositoryInterface by inject()

    /**
     * Feeds the converter of retrofitHub; the cloud Retrofit uses its own GsonPConverterFactory.
     */
    val gson: Gson by lazy {
        JSON().gson
    }
    /**
     * Logs full bodies through Log.d and sets the user agent; no timeouts are set, so OkHttp's
     * defaults apply.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d(TAG, message) }).apply { level = HttpLoggingInterceptor.Level.BODY })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .build()
    }

    /**
     * Whole seconds since the epoch, truncated by integer division: 12345678 ms gives "12345".
     */
    private fun timestampSeconds(): String {
        return (System.currentTimeMillis() / 1000).toString()
    }

    /**
     * Joins the parts with "&" and returns the MD5 digest as 32 lowercase hex characters, so
     * hash("a", "b") digests "a&b".
     */
    private fun hash(vararg s: String): String {
        val string: String = s.joinToString("&")
        val result: ByteString = Buffer().writeString(string, Charset.defaultCharset()).md5()
        return result.hex()
    }

    fun authenticate(
        lastName: String?,
        reservationNumber: String? = null,
        room: String? = null,
        lang: String? = null,
        departureDate: String? = null
    ): Single<List<HubAuthenticationResponse>> {
        if (config.authenticateWithHub) {
            val entity_id = "${this.config.entityId}"
            val salt = generateSalt()
            val values = HashMap<String, String>()
            // The map gets exactly one key, room when it is non-empty, otherwise reservation,
            // which falls back to "" when absent.
            if (room.isNullOrEmpty()) {
                values["reservation"] = reservationNumber ?: ""
            } else {
                values["room"] = room ?: ""
            }
            // Repeats the same choice so the signature covers whichever identifier was actually
            // sent.
            val room_number_or_reservation_number = if (room.isNullOrEmpty()) reservationNumber ?: "" else room ?: ""
            val hash = generateHash(entity_id, room_number_or_reservation_number, lastName ?: "", salt)
            return hubService
                .hubAuthenticate(entity_id, values, lastName ?: "", hash, salt)
                .retryWhen { attempts ->
                    val counter = AtomicInteger()
                    // The counter is created inside the retry handler, so timeouts resubscribe
                    // while it reads 0, 1 or 2, giving three retries; the fourth timeout and every
                    // other error end the stream.
                    attempts
                        .flatMap { error: Throwable ->
                            when (error) {
                                is SocketTimeoutException -> {
                                    if (counter.getAndIncrement() < 3) Flowable.just(Unit) else Flowable.error<Unit>(error)
                                }
                                else -> {
                                    Flowable.error(error)
                                }
                            }
                        }
                }
                .onErrorResumeNext { throwable ->
                    var error = throwable
                    // A 404 from either HttpException class becomes an AuthenticationError whose
                    // text is the code and message, e.g. "404 Not Found"; any other error passes
                    // through unchanged.
                    if (error is HttpException && error.code() == 404) {
                        error = AuthenticationError("${error.code()} ${error.message()}", t("error_label"))
                    } else if (error is retrofit2.adapter.rxjava2.HttpException && error.code() == 404) {
                        error = AuthenticationError("${error.code()} ${error.message()}", t("error_label"))
                    }
                    Single.error(error)
                }
                .flatMap { r ->
                    if (r.isEmpty()) {
                        Single.error<List<HubAuthenticationResponse>>(
                            AuthenticationError("No Data", t("error_label"))
                        )
                    } else {
                        Single.just(r)
                    }
                }
        } else {
            val timestamp = timestampSeconds()
            val secret = "NONIUS_SECRET_PLACEHOLDER"
            // Fields go in the order room, mac, timestamp, last name, secret, joined by "&"; last
            // name "Smith" contributes "smith", lowercased with Locale.ROOT so the device locale
            // cannot change the checksum.
            val checksum: String = arrayOf(room ?: "", config.mac, timestamp, lastName?.toLowerCase(Locale.ROOT) ?: "", secret).joinToString("&")
            val hash = Buffer().writeString(checksum, Charset.defaultCharset()).md5().hex()
            Log.r(TAG, "authenticate: hash: $hash, room:$room, config.mac:${config.mac}, timestamp:$timestamp, lastName:$lastName, reservation:$reservationNumber")
            // Room and last name are sent as "" when null, while lang, reservationNumber and
            // departureDate are passed through possibly null.
            return service.authenticate(
                room ?: "",
                config.mac,
                timestamp,
                lang,
                reservationNumber,
                departureDate,
                lastName ?: "",
                hash
            ).flatMap { r ->
                if (r.status == "error") {
                    // A status of "error" fails with the server's error text, or with the status
                    // itself when error is null.
                    Single.error<List<HubAuthenticationResponse>>(AuthenticationError(r.error
                            ?: r.status, t("error_label")))
                } else {
                    // The second request is keyed by the reservation number from the first
                    // response.
                    service.roomInfo(reservationNr = r.reservationNr).map { ri ->
                        val cUser = userRepo.userObservable.blockingFirst().takeIf { it.isUser }
                        // Name precedence is signed-in user, then the room-info guest name, then
                        // the typed last name, then "".
                        val guestName = cUser?.name ?: ri.guestName ?: lastName ?: ""
                        // Blank values count as missing, so arrivalDate "  " with checkInDate "x"
                        // yields "x".
                        val arrival = ri.arrivalDate?.trim()?.ifEmpty { null } ?: ri.checkInDate?.trim()?.ifEmpty { null }
                        listOf(
                            HubAuthenticationResponse(
                                arrival = arrival,
                                roomNumber = r.roomNr,
                                guest = PmsGuest(
                                    title = ri.guestTitle?.trim()?.ifEmpty { null },
                                    firstName = guestName.capitalize()
                                ),
                                departure = ri.departureDate?.trim()?.ifEmpty { null },
                                extended = PmsExtendedFields(
                                    reservation_number = r.reservationNr
                                )
                            )
                        )
                    }
                }
            }
                .flatMap { r ->
                    if (r.isEmpty()) {
                        Single.error<List<HubAuthenticationResponse>>(
                            AuthenticationError("No Data", t("error_label"))
                        )
                    } else {
                        Single.just(r)
                    }
                }

        }
    }

    /**
     * Concatenates the parts with no separator and returns the SHA-256 digest as 64 lowercase hex
     * characters.
     */
    private fun hubHash(vararg s: String): String {
        val string: String = s.joinToString("")
        val result: ByteString = Buffer().writeString(string, Charset.defaultCharset()).sha256()
        return result.hex()
    }

    /* Retrofit 2 */

    private val retrofit2Nonius: Retrofit by lazy {
        // createAsync makes Retrofit issue each call asynchronously through OkHttp, so subscribing
        // does not block the caller on the network.
        Retrofit.Builder()
            .baseUrl(config.url)
            .client(client)
            .addConverterFactory(GsonPConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .build()
    }

    /**
     * Twenty random characters, new for each hub authenticate call, sent alongside the hash so the
     * server can recompute it.
     */
    private fun generateSalt(): String {
        return (1..20).map { acceptedChars.random() }.joinToString("")
    }

    private fun generateHash(
        entity_id: String,
        room_number_or_reservation_number: String,
        lastName: String,
        salt: String,
        key: String = shared_secret
    ): String {
        // Order matters for the digest: entity "7", room "101", last name "Smith" and salt S sign
        // "7101Smith" + key + S; unlike the other branch, the last name keeps its case.
        val v = entity_id + room_number_or_reservation_number + lastName + key + salt
        return hubHash(v)
    }


    /* Retrofit 2 HUB */

    private val retrofitHub: Retrofit by lazy {
        // Base URL comes from the Server registered in Koin, resolved when this property is first
        // used.
        Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory.create(gson)
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .client(clientHub)
            .baseUrl(get<Server>().api)
            .build()
    }
    /**
     * The bearer token is read from Server once, when this client is first built; the 30-second
     * connect and read timeouts produce the SocketTimeoutException that authenticate retries.
     */
    private val clientHub: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                    Log.d(
                        TAG,
                        message
                    )
                }).apply { level = HttpLoggingInterceptor.Level.BODY }
            )
            .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
            .addInterceptor(BearerAuth(get<Server>().authToken))
            .connectTimeout(
                30,
                TimeUnit.SECONDS
            ) //Time out for connection data
            .readTimeout(
                30,
                TimeUnit.SECONDS
            ) //Time out for data transfer
            .build()
    }

    /**
     * Both services implement the same interface on different base URLs; each branch of
     * authenticate calls only its own service.
     */
    private val service: NoniusCloudApi by lazy {
        retrofit2Nonius.create(NoniusCloudApi::class.java)
    }

    private val hubService: NoniusCloudApi by lazy {
        retrofitHub.create(NoniusCloudApi::class.java)
    }

}
