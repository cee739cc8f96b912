/*
 * Exception whose message combines name with the status's cod and desc.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.ResponseStatus

class PestanaApiError(val name: String, val status: ResponseStatus) : Exception("Pestana API/$name returned error: ${status.cod}:${status.desc}")
