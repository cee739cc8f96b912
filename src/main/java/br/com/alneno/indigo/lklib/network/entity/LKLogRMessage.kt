/*
 * Moshi-serialized holder for one command string under JSON key deviceCommand.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LKLogRMessage {
	@Json(name = "deviceCommand")
	var deviceCommand: String = ""
}
