/*
 * Adult and child prices of an excursion, each kept as text.
 */
package com.zalletra.requests.newRequests

data class ExcursionAdultChild (
    val adult : String,
    val child : String
)
