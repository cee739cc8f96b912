package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * The Gson the API client reads and writes bodies with: the models' own annotations plus
 * OffsetDateTime as ISO-8601 text.
 */
public class JSON {
  private Gson gson;
  private OffsetDateTimeTypeAdapter offsetDateTimeTypeAdapter = new OffsetDateTimeTypeAdapter();

  public JSON() {
    gson = new GsonBuilder()
      .registerTypeAdapter(OffsetDateTime.class, offsetDateTimeTypeAdapter)
      .create();
  }

  public Gson getGson() {
    return gson;
  }

  /**
   * Writes and reads ISO_OFFSET_DATE_TIME text ("2020-05-01T10:15:30+01:00"); an offset written
   * as "+0000" is read as "Z". JSON null stays null.
   */
  public static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {

    private final DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    @Override
    public void write(JsonWriter out, OffsetDateTime date) throws IOException {
      if (date == null) {
        out.nullValue();
      } else {
        out.value(formatter.format(date));
      }
    }

    @Override
    public OffsetDateTime read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      String date = in.nextString();
      if (date.endsWith("+0000")) {
        date = date.substring(0, date.length() - 5) + "Z";
      }
      return OffsetDateTime.parse(date, formatter);
    }
  }
}
