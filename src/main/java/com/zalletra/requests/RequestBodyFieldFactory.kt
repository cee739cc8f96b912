/*
 * Builds a RequestField from a label, the value's toString text and uniworldInternalName, passed
 * in that order.
 */
package com.zalletra.requests

import com.zalletra.guestassistant.requests.RequestField

internal object RequestBodyFieldFactory : (String?, String, Any?) -> RequestField {
    override fun invoke(uniworldInternalName: String?, label: String, value: Any?) = RequestField(label, value.toString(), uniworldInternalName)
}
