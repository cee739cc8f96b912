/*
 * Lists the request lifecycle states, each with its server string, the translation key for its
 * label and an ARGB display color. fromValue maps stored or server strings back to a state. The
 * two from overloads map the summary and full DTO state enums one to one. toString returns the
 * server string.
 */
package com.zalletra.guestassistant.requests

import io.swagger.client.model.RequestDTO
import io.swagger.client.model.RequestFullDTO

enum class RequestState(val value: String, val label: String, val color: Int) {
    /**
     * Hex colors with full alpha exceed the Int range as literals, so they are written as Long and
     * converted with toInt.
     */
    NEW("New", "request_state_new", 0xFF21BA45.toInt()),
    WORKING("Working", "request_state_working", 0xFF2185D0.toInt()),
    CLOSED("Closed", "request_state_closed", 0xFF767676.toInt()),
    CANCELLED("Cancelled", "request_state_canceled", 0xFFDB2828.toInt());

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * The match is exact and case-sensitive: "Working" gives WORKING, while "working", null or
         * an unknown string gives null.
         */
        fun fromValue(value: String?): RequestState? = value?.let { values().find { it.value == value } }

        fun from(state: RequestDTO.StateEnum): RequestState = when (state) {
            RequestDTO.StateEnum.NEW -> NEW
            RequestDTO.StateEnum.WORKING -> WORKING
            RequestDTO.StateEnum.CLOSED -> CLOSED
            RequestDTO.StateEnum.CANCELLED -> CANCELLED
        }

        fun from(state: RequestFullDTO.StateEnum): RequestState = when (state) {
            RequestFullDTO.StateEnum.NEW -> NEW
            RequestFullDTO.StateEnum.WORKING -> WORKING
            RequestFullDTO.StateEnum.CLOSED -> CLOSED
            RequestFullDTO.StateEnum.CANCELLED -> CANCELLED
        }
    }
}
