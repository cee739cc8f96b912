/*
 * Binds JsonConverter to List<RequestField> by capturing the full generic type through a Gson
 * TypeToken.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.reflect.TypeToken

class RequestFieldConverter : JsonConverter<List<RequestField>>(object : TypeToken<List<RequestField>>() {}.type)
