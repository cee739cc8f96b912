/*
 * A RuntimeException whose message is "status:error". A null error prints as "null".
 */
package com.zalletra.checkinnonius

data class AuthenticationError(val status: String, val error: String?) : RuntimeException("$status:$error") {
}
