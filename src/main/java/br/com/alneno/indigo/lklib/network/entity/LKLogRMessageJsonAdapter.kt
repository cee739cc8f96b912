/*
 * Reads and writes LKLogRMessage as a JSON object with the single key deviceCommand through Moshi.
 * Reading skips any other key and fills a new instance only after the object ends.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LKLogRMessageJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<LKLogRMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("deviceCommand")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceCommand")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LKLogRMessage").append(')') }

  override fun fromJson(reader: JsonReader): LKLogRMessage? {
    reader.beginObject()
    var deviceCommand: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for deviceCommand throws instead of being stored, because the property is
        // non-null.
        0 -> deviceCommand = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceCommand", "deviceCommand", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LKLogRMessage().apply {
      // An absent key keeps the value declared in LKLogRMessage, so {} yields an instance with its
      // default deviceCommand.
      this.deviceCommand = deviceCommand ?: this.deviceCommand
    }
  }

  override fun toJson(writer: JsonWriter, value_: LKLogRMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The key is always written, since deviceCommand cannot be null.
    writer.beginObject()
    writer.name("deviceCommand")
    stringAdapter.toJson(writer, value_.deviceCommand)
    writer.endObject()
  }
}
