/*
 * Holds a chat service's state for exchange as JSON through Gson: an id, a StateEnum written as
 * None, Online or Offline through its own adapter, a message and an allowSendMessages flag. All
 * four fields start null. Each has a fluent setter that returns this, plus a plain getter and
 * setter, and equals, hashCode and toString all cover the same four fields.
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
 * ChatServiceStateDTO
 */
public class ChatServiceStateDTO {
  /**
   * Gson uses Adapter for this enum wherever it appears, so the JSON holds the display strings
   * instead of the constant names.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    NONE("None"),
    
    ONLINE("Online"),
    
    OFFLINE("Offline");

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
     * Case-sensitive search over values(). Text that matches no constant, such as online or null,
     * gives null.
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
        // Writes getValue(), so OFFLINE is sent as Offline.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // An unrecognized state string parses to null instead of raising an error, so getState()
        // can return null even when the key was present.
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("id")
  private Long id = null;

  @SerializedName("state")
  private StateEnum state = null;

  @SerializedName("message")
  private String message = null;

  @SerializedName("allowSendMessages")
  private Boolean allowSendMessages = null;

  /**
   * Returns this so calls chain, e.g. new ChatServiceStateDTO().id(7L).state(StateEnum.ONLINE).
   */
  public ChatServiceStateDTO id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @ApiModelProperty(value = "")
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public ChatServiceStateDTO state(StateEnum state) {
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

  public ChatServiceStateDTO message(String message) {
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

  public ChatServiceStateDTO allowSendMessages(Boolean allowSendMessages) {
    this.allowSendMessages = allowSendMessages;
    return this;
  }

   /**
   * Get allowSendMessages
   * @return allowSendMessages
  **/
  @ApiModelProperty(value = "")
  public Boolean isAllowSendMessages() {
    // Boxed Boolean that is null when the JSON lacked the key, so unboxing needs a null check.
    return allowSendMessages;
  }

  public void setAllowSendMessages(Boolean allowSendMessages) {
    this.allowSendMessages = allowSendMessages;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match. The field comparison below counts two nulls as equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatServiceStateDTO chatServiceStateDTO = (ChatServiceStateDTO) o;
    return Objects.equals(this.id, chatServiceStateDTO.id) &&
        Objects.equals(this.state, chatServiceStateDTO.state) &&
        Objects.equals(this.message, chatServiceStateDTO.message) &&
        Objects.equals(this.allowSendMessages, chatServiceStateDTO.allowSendMessages);
  }

  @Override
  public int hashCode() {
    // Hashes the four fields that equals compares, so equal states hash alike.
    return Objects.hash(id, state, message, allowSendMessages);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatServiceStateDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    allowSendMessages: ").append(toIndentedString(allowSendMessages)).append("\n");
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
    // Indents nested lines by four spaces so multi-line values stay inside the braces; null prints
    // as the word null.
    return o.toString().replace("\n", "\n    ");
  }

}
