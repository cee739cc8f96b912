/*
 * Wraps just an optional user id.
 */
package com.zalletra.api

/**
 * The null default allows construction with no arguments.
 */
data class ChatUserDTOSimple(val id: Long? = null)
