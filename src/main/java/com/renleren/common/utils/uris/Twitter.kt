package com.renleren.common.utils.uris

object Twitter {

    /** "@name" or "name" gives "https://twitter.com/name"; null stays null. */
    @JvmStatic
    fun getUserUrl(username: String?) = username?.let { "https://twitter.com/${it.trim().removePrefix("@")}" }
}
