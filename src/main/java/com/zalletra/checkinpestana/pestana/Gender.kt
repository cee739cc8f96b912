package com.zalletra.checkinpestana.pestana

/**
 * A guest's gender; the API sends and expects these exact names in Guest.gender.
 */
enum class Gender {
    Male,
    Female,
    Unknown
}
