package com.zalletra.checkinpestana.pestana

/**
 * Kind of identity document; the API sends and expects these exact names in Identity.type.
 */
enum class Type {
    CitizenCard,
    Passport,
    Other
}
