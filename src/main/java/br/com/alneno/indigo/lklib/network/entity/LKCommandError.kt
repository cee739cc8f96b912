package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LKCommandError {
	@Json(name = "errorCode")
	var errorCode: Int = 0
		private set
	/**
	 * errorCode stays 0 and errorDescription null unless set inside this class, because both
	 * setters are private.
	 */
	@Json(name = "errorDescription")
	var errorDescription: String? = null
		private set

	/**
	 * A null description prints as 'null' inside the quotes.
	 */
	override fun toString(): String {
		return "LKCommandError{errorCode=$errorCode, errorDescription='$errorDescription'}"
	}
}
