/*
 * Holds only the nullable note text, serialized under the key text.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class RequestNoteCreateDTO(
    @SerializedName("text") val text: String?
)
