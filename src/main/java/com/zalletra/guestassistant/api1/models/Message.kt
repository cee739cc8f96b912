/*
 * Models a chat message, with Gson mapping the JSON key "messagingType" onto messageType. The
 * companion factories build local messages from the user or the server, either flagged isPending
 * or marked with messageType -1. The raw messageDate string is parsed on demand into a zoned
 * date-time. Fields marked transient (date, isPending and the serverDate delegate) are skipped by
 * Gson.
 */
package com.zalletra.guestassistant.api1.models

import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException
import java.util.Date

data class Message(
    val id: Long = 0,
    val message: String = "",
    val messageState: Int = 0,
    val messageUserId: Int = 0,
    val messageUserName: String? = null,
    @SerializedName("messagingType")
    var messageType: Int = 0,
    val messagingUserState: Int = 0,
    val deviceIdentifier: String? = null,
    val entityId: Int = 0,
    val isFromUser: Boolean = false,
    @Transient
    private var date: Date? = Date(),
    @Transient
    val isPending: Boolean = false,
	var hasClarice: Boolean = false,
    private var messageDate: String? = null
) {
	companion object {
		@JvmStatic
		fun buildPendingMessageFromUser(message: String, entityId: Int) =
			Message(message = message, isFromUser = true, entityId = entityId, isPending = true)

		@JvmStatic
		fun buildFakeMessageFromUser(message: String, entityId: Int) =
			Message(message = message, isFromUser = true, messageType = -1, entityId = entityId)

		@JvmStatic
		fun buildFakeMessageFromServer(message: String, entityId: Int) =
			Message(message = message, isFromUser = false, messageType = -1, entityId = entityId)
	}

	// Dates without an offset are read as UTC
	val dateTimeOfMessage by lazy {
		// This is null when messageDate is absent, and it is computed only once, on first access.
		messageDate?.let {
			try {
				// A string with an offset such as "+02:00" keeps that offset; a string without one
				// throws and falls through to the UTC branch.
				OffsetDateTime.parse(it).toZonedDateTime()
			} catch (e: DateTimeParseException){
				LocalDateTime.parse(it).atZone(ZoneOffset.UTC)
			}
		}
	}

	/**
	 * Marks the lazy delegate's backing field transient, so it is left out of serialization.
	 */
	@delegate:Transient
	val serverDate by lazy { messageDate }


	/**
	 * Changes this instance in place and returns it, so it can be chained after a factory call.
	 */
	fun hasClarice(hasClarice: Boolean): Message {
        this.hasClarice = hasClarice
        return this
    }
}
