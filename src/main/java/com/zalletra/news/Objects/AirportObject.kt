package com.zalletra.news.Objects

import java.io.Serializable

/**
 * Airport object model - Holds the name and code of an airport
 */
data class AirportObject(val name: String, val code: String): Serializable
