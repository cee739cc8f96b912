package com.zalletra.common.keys

import com.zalletra.services.EntityRequest
import com.zalletra.services.RequestType

//Labels
val EntityRequest.fullAnalyticsLabel: String
    get() = "REQUEST:$requestTypeId:${requestType?.nameEN}"

/**
 * Same REQUEST:<id>:<name> shape as the EntityRequest label, e.g. REQUEST:7:Towels.
 */
val RequestType.fullAnalyticsLabel: String
    get() = "REQUEST:$id:$nameEN"
