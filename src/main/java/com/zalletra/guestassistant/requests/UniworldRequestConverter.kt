/*
 * Hands UniworldRequest's full type to JsonConverter for conversion.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.reflect.TypeToken

class UniworldRequestConverter : JsonConverter<UniworldRequest>(object : TypeToken<UniworldRequest> (){}.type)
