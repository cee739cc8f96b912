/*
 * Turns Retrofit HTTP failures into readable messages, supplies a locale-aware date-time
 * formatter, converts coordinates into geo-point DTOs, and loads voice settings from a chat user
 * history record. For an HTTP error, the message is built from the exception, the request method
 * and URL, and the parsed error body. Loading voice settings is deferred in a Completable. When it
 * runs, the settings are pushed to two VoiceRepo subjects and then stored in the cache.
 */
package com.zalletra.guestassistant

import com.renleren.common.extensions.FormatterCache
import com.renleren.common.utils.Log
import com.zalletra.app.VoipCacheHelper
import com.zalletra.common.objects.VoiceRepo
import io.reactivex.Completable
import io.swagger.client.model.ChatUserHistoryRecordDTO
import io.swagger.client.model.GeoPointDTO
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.HttpException
import retrofit2.Response

/** Wraps an HttpException in an exception carrying a readable message. */
fun legibleErrorFromHttpException(throwable: Throwable): Throwable = when (throwable) {
    is HttpException -> Exception(messageFromHttpException(throwable), throwable)
    else -> throwable
}

/**
 * For HTTP errors the warning includes the request and the parsed error body, not just the
 * exception message.
 */
fun logLegibleErrorFromHttpException(tag: String, msg: String, throwable: Throwable) {
    Log.w(tag, "$msg: " + if (throwable is HttpException) messageFromHttpException(throwable) else throwable.message)
}

/** Reads the "error" message and the leading lines of the "stack" from a JSON error body. */
@Throws(JSONException::class)
private fun tryToParseErrorResponse(body: String): String {
    // A body that is not a JSON object throws here, and errorDetails then falls back to the raw
    // body text.
    val json = JSONObject(body)
    val error = json.optString("error").trim().takeIf { it.isNotEmpty() }
    // This keeps the non-blank lines up to the first line whose first three characters are blank,
    // so "Boom\n    at f()" yields "Boom […]".
    val stack = json.optString("stack").trim().takeIf { it.isNotEmpty() }?.split("(\r\n)|(\n)".toRegex())
        ?.filter { it.isNotBlank() }
        ?.takeWhile { it.take(3).isNotBlank() }
        ?.joinToString("\n", postfix = " […]")
    // When both fields are absent or blank, the result is an empty string.
    return listOf(error, stack).filterNotNull().joinToString("\n")
}

/**
 * The result reads "<exception message>: <method> <url> -> <details>", or null when the exception
 * carries no response; use closes the error body after it is read.
 */
private fun messageFromHttpException(throwable: HttpException): String? =
    throwable.response()?.let { requestStr(it) + " -> " + errorDetails(it.errorBody()?.use { it.string() }) }
        ?.let { throwable.message + ": $it" }

private fun errorDetails(body: String?) = body?.let {
    try { tryToParseErrorResponse(it) }
    catch (e: Throwable) { it }
}

private fun requestStr(response: Response<*>) = response.raw().request.run { "$method $url" }

fun getNiceDateTimeFormatter(): DateTimeFormatter =
    FormatterCache[Locale.getDefault(), FormatterCache.Style.MediumDateShortTime]


/**
 * A null coord passes null through to coordinates.
 */
fun ChatUserHistoryRecordDTO.coordinates(coord: Coord?): ChatUserHistoryRecordDTO =
    coordinates(coord?.let { (lat, lng) -> GeoPointDTO().latitude(lat).longitude(lng) })


fun Coord.toGeoPointDTO() = com.zalletra.api.GeoPointDTO(lat, lng)


/**
 * Nothing runs until subscription, and each subscription reads data and publishes again.
 */
fun loadVoiceRepoFromChatUserHistoryRecordDTO(data: com.zalletra.api.ChatUserHistoryRecordDTO): Completable {
        return Completable.fromAction {
            try {
                Log.d("VoipTrack","Data.voiceConfiguration that I wifiPBX: ${data.voiceConfiguration?.wifiPBX?.takeIf { it.isNotEmpty() }?.split(",")?.map { it.trim() }} and len wifiPBX=${data.voiceConfiguration?.wifiPBX?.takeIf { it.isNotEmpty() }?.split(",")?.map { it.trim() }?.size}  and element 1 is ${data.voiceConfiguration?.wifiPBX?.takeIf { it.isNotEmpty() }?.split(",")?.map { it.trim() }?.get(0)}")

                // The comma-separated PBX lists are split and trimmed, and an empty string becomes
                // null rather than an empty list.
                val settings = VoiceRepo.Settings(
                    enablePBX = data.voiceConfiguration?.enablePBX?.toString(),
                    ipPBX = data.voiceConfiguration?.ipPBX,
                    receptionPBX = data.voiceConfiguration?.receptionPBX,
                    wifiPBX = data.voiceConfiguration?.wifiPBX?.takeIf { it.isNotEmpty() }?.split(",")
                        ?.map { it.trim() },
                    countryCodesPBX = data.voiceConfiguration?.countryCodesPBX?.takeIf { it.isNotEmpty() }
                        ?.split(",")
                        ?.map { it.trim() },
                    protocol = data.voiceExtension?.let { it.protocol.toLowerCase() != "udp" } ?: true,
                    roomNumber = data.voiceExtension?.roomNumber,
                    extension = data.voiceExtension?.extension,
                    password = data.voiceExtension?.password,
                )
                Log.d("VoipTrack", "Current setting that I received from the API is: $settings")

                VoiceRepo.newVoiceSettingsPublishSubject.onNext(settings)
                VoiceRepo.currentVoiceSettingBehaviorSubject.onNext(settings)

                VoipCacheHelper.run { settings.storeInCache() }
            } catch (e: Exception) {
                Log.d("VoipTrack","There is a error in receiving VoiceConfig. Error is : ${e.message}")
            }
        }
}
