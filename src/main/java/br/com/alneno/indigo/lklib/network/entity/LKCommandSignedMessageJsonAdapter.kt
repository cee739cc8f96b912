/*
 * Maps JSON objects with the keys signedMessage and waitingResponseId to LKCommandSignedMessage
 * and back through Moshi, where signedMessage corresponds to the property message. fromJson
 * collects values into locals, skips unknown keys and builds the data class once the object ends.
 * toJson writes both keys in a fixed order.
 */
package br.com.alneno.indigo.lklib.network.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LKCommandSignedMessageJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<LKCommandSignedMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("signedMessage",
      "waitingResponseId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "waitingResponseId")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("LKCommandSignedMessage").append(')') }

  override fun fromJson(reader: JsonReader): LKCommandSignedMessage? {
    reader.beginObject()
    var message: String? = null
    var waitingResponseId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A present but null signedMessage fails here; an absent one fails later, when the
            // object is constructed.
            message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                "signedMessage", reader)
        }
        // waitingResponseId may be null or absent; in both cases the result holds null.
        1 -> waitingResponseId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // missingProperty reports the property name message together with the JSON key signedMessage,
    // so {"waitingResponseId":"a"} throws here.
    return LKCommandSignedMessage(
        message = message ?: throw Util.missingProperty("message", "signedMessage", reader),
        waitingResponseId = waitingResponseId
    )
  }

  override fun toJson(writer: JsonWriter, value_: LKCommandSignedMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("signedMessage")
    stringAdapter.toJson(writer, value_.message)
    writer.name("waitingResponseId")
    nullableStringAdapter.toJson(writer, value_.waitingResponseId)
    writer.endObject()
  }
}
