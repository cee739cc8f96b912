/*
 * Serializable holder of nullable tv, video, post and telephony values plus a nullable express
 * checkout flag.
 */
package com.zalletra.hub

import java.io.Serializable

data class PmsRights(var tv: String? = null,
                     var video: String? = null,
                     var post: String? = null,
                     var telephony: String? = null,
                     var hasExpressCheckout: Boolean? = null): Serializable
