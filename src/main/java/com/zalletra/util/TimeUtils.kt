package com.zalletra.util

import java.util.Date

/**
 * Parses this string as ISO 8601; any failure comes from TimeUtils.parseISO8601.
 */
fun String.asISO8601Date(): Date = TimeUtils.parseISO8601(this)
