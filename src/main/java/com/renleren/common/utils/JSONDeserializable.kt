package com.renleren.common.utils

/** Objects read from JSON that finish their set-up (derived fields, children) once parsed, before being stored. */
interface JSONDeserializable {
    fun afterDeserialization()
}
