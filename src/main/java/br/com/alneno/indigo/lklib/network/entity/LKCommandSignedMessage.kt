/*
 * Data class, serialized with Moshi, pairing a message under JSON key signedMessage with a
 * nullable waitingResponseId.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LKCommandSignedMessage constructor(
    @Json(name = "signedMessage")
    var message: String,
    @Json(name = "waitingResponseId")
    var waitingResponseId: String?
)
