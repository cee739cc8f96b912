/*
 * Builds the HTTP clients for a reservation check-in service and exposes four calls: reservation
 * lookup, web form URL, dynamic link and hub lookup. Registration and integrator calls share a
 * client with basic logging. The dynamic link call uses a separate client that logs bodies and
 * adds a bearer token. Lookup and form URL both sign the tenant, reservation number, last name and
 * salt with a SHA-256 hash. The companion's server choice selects the endpoints: lazy clients read
 * it once when first used, while getWebFormUrl reads it on every call.
 */
package com.zalletra.checkinbguest.Apis

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.google.gson.Gson
import com.zalletra.api.DynamicLinksDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.Server
import com.zalletra.checkinbguest.Interfaces.BGuestIntegrationApi
import com.zalletra.checkinbguest.Interfaces.BGuestRegistrationApi
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import com.zalletra.checkinbguest.Objects.ReservationInfoHubObject
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.guestuapi.DynamicLinksInterface

import io.reactivex.Single

import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiCheckinBGuest : KoinComponent {

  val gson: Gson by lazy { JSON().gson }

  /**
   * Shared by the registration and integrator Retrofit clients. BASIC logs only request and
   * response lines, and callTimeout caps each whole call at 90 seconds across connect, write and
   * read.
   */
  private val okHttp: OkHttpClient by lazy {
    val okHttpClientBuilder = OkHttpClient.Builder()
    with (HttpLoggingInterceptor(ApiCheckinBGuestOkHttpLogger("CheckinBGuest")))
    {
      level = HttpLoggingInterceptor.Level.BASIC
      okHttpClientBuilder.addInterceptor(this)
    }
    okHttpClientBuilder
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(90, TimeUnit.SECONDS)
        .build()
  }

  /**
   * Used only by the dynamic link client. BODY logging writes full request and response bodies,
   * and the auth token is read from Server once, when this client is first built.
   */
  private val client by lazy {
    val builder = OkHttpClient.Builder()
        .addInterceptor(
            with(HttpLoggingInterceptor(ApiCheckinBGuestClientLogger("DynamicLink onlineCheckin"))){
              level = HttpLoggingInterceptor.Level.BODY
              this
            }
        )
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .addInterceptor(BearerAuth(get<Server>().authToken))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)

    builder.build()
  }

  /**
   * The base URL comes from server at first access, so switching useProdServer later does not move
   * an already-built client; createAsync runs calls on OkHttp's own threads.
   */
  private val registrationsApiClient: BGuestRegistrationApi by lazy {
    Retrofit.Builder().client(okHttp)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .baseUrl(server.registrationsEndpoint)
        .build()
        .create(BGuestRegistrationApi::class.java)
  }

  private val integratorApiClient: BGuestIntegrationApi by lazy {
    Retrofit.Builder().client(okHttp)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .baseUrl(server.integratorEndpoint)
        .build()
        .create(BGuestIntegrationApi::class.java)
  }

  /**
   * The base URL is the app's configured API server rather than a BGuestServer endpoint, so
   * useProdServer has no effect here.
   */
  private val dynamicLinkApiClient: DynamicLinksInterface by lazy {
    Retrofit.Builder().client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .baseUrl(AppObservables.build.server.api)
        .build()
        .create(DynamicLinksInterface::class.java)
  }

  companion object {
    const val reservationKey = "YOUR_RESERVATION_KEY"
    /**
     * Shared by all instances; useProdServer is a Boolean view over it.
     */
    var server = BGuestServer.PROD

    var useProdServer: Boolean
      get() = server == BGuestServer.PROD
      set(value) {
      server = if (value) {
        BGuestServer.PROD
      } else {
        BGuestServer.STAGING
      }
    }
  }

  fun getReservationInfo(
    tenantId: String,
    reservationNumber: String,
    lastName: String,
    salt: String
  ): Single<ReservationBGuestObject> {

    val hash = getHash(tenantId, reservationNumber, lastName, salt)

    return registrationsApiClient.getReservationInfo(
        tenantId,
        reservationNumber,
        lastName,
        hash,
        salt)
  }

  fun getWebFormUrl(
    tenantId: String,
    reservationNumber: String,
    lastName: String,
    salt: String
  ): String {

    val hash = getHash(tenantId, reservationNumber, lastName, salt)

    // Uses the same hash as getReservationInfo; values go into the query string URL-encoded.
    return server.onlineEndpoint +
        "reservations/reservation/detail" +
        "?tenantId=${encodeQuery(tenantId)}&reservationNumber=${encodeQuery(reservationNumber)}" +
        "&lastName=${encodeQuery(lastName)}&hash=${encodeQuery(hash)}&salt=${encodeQuery(salt)}"
  }

  fun getDynamicLink(
    entityId: Int?,
    reservationNumber: String,
    lastName: String): Single<DynamicLinksDTO> {
    // entityId may be null and is passed through unchanged to the dynamic link endpoint.
    return dynamicLinkApiClient.getDynamicLinkOnlineCheckIn(entityId, reservationNumber, lastName)
  }

  fun getReservationInfoFromHub(url: String): Single<ReservationInfoHubObject> {
    val hash = url.split(".com/")[1]

    return integratorApiClient.getReservationInfoFromHub(hash)
  }

  /**
   * The key defaults to reservationKey and is appended after the salt, so the inputs are joined in
   * the order tenantId, reservationNumber, lastName, salt, key, with no separator, in the default
   * charset.
   */
  private fun getHash(tenantId: String, reservationNumber: String, lastName: String, salt: String, key: String = reservationKey): String {
    return hash(tenantId, reservationNumber, lastName, salt, key)
  }

  /**
   * Form encoding turns a space into '+', so "De la Cruz" becomes "De+la+Cruz".
   */
  private fun encodeQuery(value: String): String = URLEncoder.encode(value, "UTF-8")

  // Hex-encoded SHA-256 of the concatenated values
  private fun hash(vararg strings: String): String =
      Buffer().writeString(strings.joinToString(""), Charset.defaultCharset()).sha256().hex()

  /**
   * Each server maps to three base URLs, and each ends in '/', which Retrofit requires for a base
   * URL and which getWebFormUrl relies on when it appends its path.
   */
  enum class BGuestServer {
    PROD, STAGING;

    val registrationsEndpoint: String
      get() {
        return when(this) {
          PROD -> "https://registrations.b-guest.com/"
          STAGING -> "https://staging-registrations.b-guest.com/"
        }
      }

    val integratorEndpoint: String
      get() {
        return when(this) {
          PROD -> "https://integrator.b-guest.com/"
          STAGING -> "https://staging-integrator.b-guest.com/"
      }
      }

    val onlineEndpoint: String
      get() {
        return when(this) {
          PROD -> "https://online.b-guest.com/"
          STAGING -> "https://staging-online.b-guest.com/"
        }
      }
  }

}
