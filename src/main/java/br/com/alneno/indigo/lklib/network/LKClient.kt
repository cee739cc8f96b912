/*
 * Declares the Retrofit HTTP endpoints used to fetch signed door commands, forward device replies
 * and request a remote unlock. Each method only builds a Call, and nothing is sent until the
 * caller executes or enqueues it. Paths begin with a slash, so Retrofit resolves them from the
 * host root of the base URL.
 */
package br.com.alneno.indigo.lklib.network

import br.com.alneno.indigo.lklib.network.entity.LKCommandSignedMessage
import br.com.alneno.indigo.lklib.network.entity.LKLogRMessage
import br.com.alneno.indigo.lklib.network.entity.LKRemoteUnlockMessage
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LKClient {

    /**
     * Sends the door id as a form-encoded body field.
     */
    @FormUrlEncoded
    @POST("/door/send/unlock")
    fun createRemoteUnlockMessage(@Field("id") doorId: Int): Call<LKRemoteUnlockMessage>

    /**
     * A null waitingResponseId is left out of the form body.
     */
    @FormUrlEncoded
    @POST("/device/message")
    fun sendDeviceResponse(@Field("serialCode") serialCode: String,
                           @Field("message") message: String,
                           @Field("waitingResponseId") waitingResponseId: String?): Call<LKLogRMessage>

    /**
     * Null query arguments are omitted from the URL, so any of these signing requests can be sent
     * with fewer parameters.
     */
    @GET("/door/sign/custom")
    fun signCustomMessage(@Query("id") id: Int?,
                          @Query("rollCount") rollCount: String?,
                          @Query("customCommand") customCommandName: String?): Call<LKCommandSignedMessage>

    @GET("/door/sign/schedule_check")
    fun signScheduleCheckMessage(@Query("id") id: Int?,
                                 @Query("rollCount") rollCount: String?): Call<LKCommandSignedMessage>

    /**
     * start and duration are sent as integer query values alongside the id and rollCount.
     */
    @GET("/door/sign/schedule_start")
    fun signScheduleStartMessage(@Query("start") start: Int?,
                                 @Query("duration") duration: Int?,
                                 @Query("id") id: Int?,
                                 @Query("rollCount") rollCount: String?): Call<LKCommandSignedMessage>

    @GET("/door/sign/schedule_stop")
    fun signScheduleStopMessage(@Query("id") id: Int?,
                                @Query("rollCount") rollCount: String?): Call<LKCommandSignedMessage>

    @GET("/door/sign/update_time")
    fun signSetTimeMessage(@Query("id") id: Int?,
                           @Query("rollCount") rollCount: String?): Call<LKCommandSignedMessage>

    @GET("/door/sign/update_timezone")
    fun signSetTimezoneMessage(@Query("id") id: Int?,
                               @Query("rollCount") rollCount: String?): Call<LKCommandSignedMessage>

    @GET("/door/sign/unlock")
    fun signUnlockMessage(@Query("id") id: Int?,
                          @Query("rollCount") rollCount: String?): Call<LKCommandSignedMessage>
}
