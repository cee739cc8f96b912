/*
 * Describes one content item by id, type and name. The type is one of four fixed kinds, written in
 * JSON as "Generic", "Place", "Collection" or "Event". The nested enum converts between those
 * strings and its constants through a Gson adapter that @JsonAdapter attaches. The rest is a
 * mutable bean with fluent setters and equals, hashCode and toString that compare and print by
 * value.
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
 * ContentDTO
 */
public class ContentDTO {
  /**
   * Serialized by value ("Generic", "Place", ...); an unknown value reads as null.
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    /**
     * Each wire string is distinct, so the order in which fromValue scans these constants never
     * changes its result.
     */
    GENERIC("Generic"),
    
    PLACE("Place"),
    
    COLLECTION("Collection"),
    
    EVENT("Event");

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
     * This is an exact, case-sensitive match. "Event" gives EVENT, while "event", "" or any
     * unlisted kind gives null.
     */
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    /**
     * This converts TypeEnum to and from its wire string: writing COLLECTION emits "Collection",
     * and reading goes through fromValue.
     */
    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return TypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * This id is an Integer, unlike the Long ids in the chat user models.
   */
  @SerializedName("id")
  private Integer id = null;

  /**
   * This is null both when "type" is absent and when its string matches none of the four kinds.
   */
  @SerializedName("type")
  private TypeEnum type = null;

  @SerializedName("name")
  private String name = null;

  public ContentDTO id(Integer id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public ContentDTO type(TypeEnum type) {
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

  public ContentDTO name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  /**
   * Two objects are equal only when both are exactly this class and id, type and name all match by
   * Objects.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContentDTO contentDTO = (ContentDTO) o;
    return Objects.equals(this.id, contentDTO.id) &&
        Objects.equals(this.type, contentDTO.type) &&
        Objects.equals(this.name, contentDTO.name);
  }

  /**
   * This hashes the same three fields as equals, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, type, name);
  }


  /**
   * The type prints as its wire string, for example "Place", because of TypeEnum's toString
   * override.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ContentDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text "null" rather than reaching o.toString() on null.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
