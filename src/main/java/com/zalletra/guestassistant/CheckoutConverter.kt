package com.zalletra.guestassistant

import com.google.gson.reflect.TypeToken
import com.zalletra.guestassistant.requests.JsonConverter

/**
 * Stores a [CheckoutStatus] as its JSON text.
 */
class CheckoutConverter : JsonConverter<CheckoutStatus>(object : TypeToken<CheckoutStatus>() {}.type)
