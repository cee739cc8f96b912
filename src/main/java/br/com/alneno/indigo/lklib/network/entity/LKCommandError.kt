package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LKCommandError {
	@Json(name = "errorCode")
	var errorCode: Int = 0
		internal set
	/**
	 * errorCode stays 0 and errorDescription null unless set within this module, because both
	 * setters are internal.
	 */
	@Json(name = "errorDescription")
	var errorDescription: String? = null
		internal set

	/**
	 * A null description prints as 'null' inside the quotes.
	 */
	override fun toString(): String {
		return "LKCommandError{errorCode=$errorCode, errorDescription='$errorDescription'}"
	}
}
