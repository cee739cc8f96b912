package com.zalletra.guestassistant

import com.google.gson.reflect.TypeToken
import com.zalletra.guestassistant.requests.JsonConverter

/**
 * Stores a [Coord] as its JSON text.
 */
class CoordConverter : JsonConverter<Coord>(object : TypeToken<Coord>() {}.type)
