/*
 * One log entry with every field held as a string, the time included.
 */
package com.renleren.common.utils

data class TimberRemoteLog(
        var priority: String,
        var tag: String?,
        var message: String,
        var throwable: String?,
        val time: String
        )
