/*
 * Summarises a request as an Integer id, a RequestTypeDTO type, a lifecycle state and two
 * OffsetDateTime stamps, all mapped to JSON by Gson. StateEnum and its nested Adapter carry the
 * state as display text rather than as the constant name, so the JSON string "Working" reads as
 * WORKING and WORKING writes back as "Working". Fluent methods return this for chaining. equals,
 * hashCode and toString cover all five fields, and toString prints nested values through their own
 * toString with their lines re-indented.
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

import org.threeten.bp.OffsetDateTime;

/**
 * RequestDTO
 */
public class RequestDTO {
  /**
   * Serialized by value ("New", "Working", ...), not by the constant name; an unknown value reads as null.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * The wire text for each constant is the string in parentheses; fromValue matches it
     * case-sensitively, so "new" yields null.
     */
    NEW("New"),
    
    WORKING("Working"),
    
    CLOSED("Closed"),
    
    CANCELLED("Cancelled");

    private String value;

    StateEnum(String value) {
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
     * Scans the four constants in order and returns null for unknown or null text instead of
     * throwing, because "equals" on a null argument is false.
     */
    public static StateEnum fromValue(String text) {
      for (StateEnum b : StateEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<StateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StateEnum enumeration) throws IOException {
        // Writes the display text, so CLOSED becomes the JSON string "Closed".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the raw string and maps it back through fromValue, so an unrecognised state
        // deserialises as null instead of failing the whole parse.
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("id")
  private Integer id = null;

  @SerializedName("type")
  private RequestTypeDTO type = null;

  /**
   * Null both when the JSON left the field out and when it carried a state that fromValue did not
   * recognise.
   */
  @SerializedName("state")
  private StateEnum state = null;

  @SerializedName("createdOn")
  private OffsetDateTime createdOn = null;

  @SerializedName("lastUpdate")
  private OffsetDateTime lastUpdate = null;

  public RequestDTO id(Integer id) {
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

  public RequestDTO type(RequestTypeDTO type) {
    this.type = type;
    return this;
  }

   /**
   * Get type
   * @return type
  **/
  @ApiModelProperty(value = "")
  public RequestTypeDTO getType() {
    return type;
  }

  public void setType(RequestTypeDTO type) {
    this.type = type;
  }

  public RequestDTO state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @ApiModelProperty(value = "")
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public RequestDTO createdOn(OffsetDateTime createdOn) {
    this.createdOn = createdOn;
    return this;
  }

   /**
   * Get createdOn
   * @return createdOn
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(OffsetDateTime createdOn) {
    this.createdOn = createdOn;
  }

  public RequestDTO lastUpdate(OffsetDateTime lastUpdate) {
    this.lastUpdate = lastUpdate;
    return this;
  }

   /**
   * Get lastUpdate
   * @return lastUpdate
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getLastUpdate() {
    return lastUpdate;
  }

  public void setLastUpdate(OffsetDateTime lastUpdate) {
    this.lastUpdate = lastUpdate;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequestDTO requestDTO = (RequestDTO) o;
    return Objects.equals(this.id, requestDTO.id) &&
        Objects.equals(this.type, requestDTO.type) &&
        Objects.equals(this.state, requestDTO.state) &&
        Objects.equals(this.createdOn, requestDTO.createdOn) &&
        Objects.equals(this.lastUpdate, requestDTO.lastUpdate);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal objects always produce equal
    // hashes.
    return Objects.hash(id, type, state, createdOn, lastUpdate);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    // The type prints through its own toString, and toIndentedString moves its inner lines four
    // spaces right so they nest under this block.
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    createdOn: ").append(toIndentedString(createdOn)).append("\n");
    sb.append("    lastUpdate: ").append(toIndentedString(lastUpdate)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
