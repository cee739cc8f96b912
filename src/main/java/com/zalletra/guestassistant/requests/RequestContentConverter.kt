/*
 * Stores a RequestContent as JSON through JsonConverter, supplying its reflected type.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.reflect.TypeToken

class RequestContentConverter : JsonConverter<RequestContent>(object : TypeToken<RequestContent>() {}.type) {}
