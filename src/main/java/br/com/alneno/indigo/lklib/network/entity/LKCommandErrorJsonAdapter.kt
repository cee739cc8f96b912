/*
 * Converts JSON objects into LKCommandError instances through Moshi, matching the keys errorCode
 * and errorDescription and skipping any other key. Reading fills local variables first and copies
 * them onto a new LKCommandError only after the object closes. Writing produces an object with no
 * members.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LKCommandErrorJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<LKCommandError>() {
  /**
   * selectName returns the position in this list, so 0 means errorCode and 1 means
   * errorDescription; the when branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errorCode", "errorDescription")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "errorCode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorDescription")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("LKCommandError").append(')') }

  override fun fromJson(reader: JsonReader): LKCommandError? {
    var errorCode: Int? = null
    var errorDescription: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for errorCode throws here, while an absent key just leaves the
        // local null.
        0 -> errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "errorCode", reader)
        1 -> errorDescription = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = LKCommandError()
    // An absent errorCode falls back to the class default, so {"errorDescription":"x"} yields
    // errorCode 0.
    result.errorCode = errorCode ?: result.errorCode
    result.errorDescription = errorDescription
    return result
  }

  override fun toJson(writer: JsonWriter, value_: LKCommandError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
