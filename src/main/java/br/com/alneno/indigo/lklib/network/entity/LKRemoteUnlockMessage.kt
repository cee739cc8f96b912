/*
 * Moshi-serialized remote unlock result: a successful flag plus two strings, rawValue and value,
 * each with a default.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LKRemoteUnlockMessage {
	@Json(name = "successful")
	var successful: Boolean = false
	@Json(name = "rawValue")
	var rawValue: String = ""
	@Json(name = "value")
	var value: String = ""
}
