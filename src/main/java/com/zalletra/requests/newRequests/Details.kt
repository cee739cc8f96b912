/*
 * Name, language and description text, held as an Excursion's details.
 */
package com.zalletra.requests.newRequests

data class Details(
    val name: String,
    val language: String,
    val description: String
)
