package com.zalletra.checkinpestana.pestana

/**
 * Result codes of the API; a response's status.cod holds one of these names. Any other code is an
 * error.
 */
enum class Cod {
    OK
}
