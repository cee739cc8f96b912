/*
 * Converts between JSON objects and LKRemoteUnlockMessage through Moshi for the keys rawValue,
 * successful and value. Reading stores each found value in a local, throws on explicit nulls and
 * skips unknown keys. It then overlays the locals on a new instance, whose declared defaults fill
 * any missing key. Writing emits all three keys in the same order as the options list.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LKRemoteUnlockMessageJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<LKRemoteUnlockMessage>() {
  /**
   * The indices follow this list, not the declaration order in the class: rawValue is 0,
   * successful is 1 and value is 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rawValue", "successful",
      "value")

  /**
   * This single String adapter serves both rawValue and value.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rawValue")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "successful")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("LKRemoteUnlockMessage").append(')') }

  override fun fromJson(reader: JsonReader): LKRemoteUnlockMessage? {
    reader.beginObject()
    var rawValue: String? = null
    var successful: Boolean? = null
    var value_: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> rawValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rawValue",
            "rawValue", reader)
        1 -> successful = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("successful", "successful", reader)
        2 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"successful":true}, the result has successful true, while rawValue and value keep their
    // declared defaults.
    return LKRemoteUnlockMessage().apply {
      this.rawValue = rawValue ?: this.rawValue
      this.successful = successful ?: this.successful
      this.value = value_ ?: this.value
    }
  }

  override fun toJson(writer: JsonWriter, value_: LKRemoteUnlockMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rawValue")
    stringAdapter.toJson(writer, value_.rawValue)
    writer.name("successful")
    booleanAdapter.toJson(writer, value_.successful)
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
