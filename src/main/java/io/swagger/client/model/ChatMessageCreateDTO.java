/*
 * Gson-mapped request body with message text, three enums that each have one constant, and
 * optional coordinates. Every field starts as null, and Gson by default leaves null fields out of
 * the JSON. Each enum has a nested adapter that writes and reads the wire string instead of the
 * constant name, so TEXT is sent as "Text". The fluent methods return this, so a body can be built
 * in one chain such as new ChatMessageCreateDTO().message("hi").type(TypeEnum.TEXT). equals,
 * hashCode and toString cover all five fields.
 */
package io.swagger.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

/**
 * ChatMessageCreateDTO
 */
public class ChatMessageCreateDTO {
  /**
   * Serialized by value ("ZalleTra"); an unknown value reads as null.
   */
  @JsonAdapter(SourceEnum.Adapter.class)
  public enum SourceEnum {
    /**
     * The JSON string is the text in parentheses, not the constant name, which is why the nested
     * adapter exists.
     */
    ZALLETRA("ZalleTra");

    private String value;

    SourceEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Searches the constants in order with an exact, case-sensitive match, so "zalletra" and null
     * both give null.
     */
    public static SourceEnum fromValue(String text) {
      for (SourceEnum b : SourceEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<SourceEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SourceEnum enumeration) throws IOException {
        // Writes the stored string, so ZALLETRA appears in the JSON as "ZalleTra".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SourceEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and passes it to fromValue, so the field holds the matching
        // constant or null.
        String value = jsonReader.nextString();
        return SourceEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Serialized by value ("IP"); an unknown value reads as null.
   */
  @JsonAdapter(MediumEnum.Adapter.class)
  public enum MediumEnum {
    /**
     * Same scheme as SourceEnum: the adapter maps between the constant and its string "IP".
     */
    IP("IP");

    private String value;

    MediumEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * A case-sensitive match, so "ip" gives null.
     */
    public static MediumEnum fromValue(String text) {
      for (MediumEnum b : MediumEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<MediumEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final MediumEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public MediumEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return MediumEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Serialized by value ("Text"); an unknown value reads as null.
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    /**
     * The constant name and the wire value differ in case: TEXT is sent and expected as "Text".
     */
    TEXT("Text");

    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Example: "Text" gives TEXT, while "TEXT" matches no value and gives null.
     */
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(final JsonReader jsonReader) throws IOException {
        // Reads a string token and looks it up through fromValue, so the result can be null.
        String value = jsonReader.nextString();
        return TypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("message")
  private String message = null;

  @SerializedName("source")
  private SourceEnum source = null;

  @SerializedName("medium")
  private MediumEnum medium = null;

  @SerializedName("type")
  private TypeEnum type = null;

  /**
   * Nested model that Gson serializes through that class's own field mappings.
   */
  @SerializedName("coordinates")
  private GeoPointDTO coordinates = null;

  /**
   * Assigns the field and returns this for chaining, whereas setMessage assigns without returning
   * anything.
   */
  public ChatMessageCreateDTO message(String message) {
    this.message = message;
    return this;
  }

   /**
   * Get message
   * @return message
  **/
  @ApiModelProperty(value = "")
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public ChatMessageCreateDTO source(SourceEnum source) {
    this.source = source;
    return this;
  }

   /**
   * Get source
   * @return source
  **/
  @ApiModelProperty(value = "")
  public SourceEnum getSource() {
    return source;
  }

  public void setSource(SourceEnum source) {
    this.source = source;
  }

  public ChatMessageCreateDTO medium(MediumEnum medium) {
    this.medium = medium;
    return this;
  }

   /**
   * Get medium
   * @return medium
  **/
  @ApiModelProperty(value = "")
  public MediumEnum getMedium() {
    return medium;
  }

  public void setMedium(MediumEnum medium) {
    this.medium = medium;
  }

  public ChatMessageCreateDTO type(TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * Get type
   * @return type
  **/
  @ApiModelProperty(value = "")
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public ChatMessageCreateDTO coordinates(GeoPointDTO coordinates) {
    this.coordinates = coordinates;
    return this;
  }

   /**
   * Get coordinates
   * @return coordinates
  **/
  @ApiModelProperty(value = "")
  public GeoPointDTO getCoordinates() {
    return coordinates;
  }

  public void setCoordinates(GeoPointDTO coordinates) {
    this.coordinates = coordinates;
  }


  /**
   * Compares field by field with Objects.equals, so two null fields count as equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatMessageCreateDTO chatMessageCreateDTO = (ChatMessageCreateDTO) o;
    return Objects.equals(this.message, chatMessageCreateDTO.message) &&
        Objects.equals(this.source, chatMessageCreateDTO.source) &&
        Objects.equals(this.medium, chatMessageCreateDTO.medium) &&
        Objects.equals(this.type, chatMessageCreateDTO.type) &&
        Objects.equals(this.coordinates, chatMessageCreateDTO.coordinates);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so equal objects always have equal hashes.
    return Objects.hash(message, source, medium, type, coordinates);
  }


  /**
   * Prints every field on its own line, null fields included, and indents nested coordinates
   * through toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatMessageCreateDTO {\n");
    
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    medium: ").append(toIndentedString(medium)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    coordinates: ").append(toIndentedString(coordinates)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Shifts each line after the first by four spaces so that nested output sits under its field
    // name.
    return o.toString().replace("\n", "\n    ");
  }

}
