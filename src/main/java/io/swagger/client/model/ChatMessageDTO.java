/*
 * Gson-mapped chat message with an id, text, two Boolean flags and a creation time stored as a
 * threeten OffsetDateTime. Unlike the other two message models it has no source, medium, type or
 * coordinates. The Boolean fields are boxed, so a field missing from the JSON leaves null, which
 * is neither true nor false. The Boolean getters use the is prefix, which gives isIsFromEndUser
 * for the isFromEndUser field.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * ChatMessageDTO
 */
public class ChatMessageDTO {
  @SerializedName("id")
  private Long id = null;

  @SerializedName("message")
  private String message = null;

  @SerializedName("isFromEndUser")
  private Boolean isFromEndUser = null;

  @SerializedName("read")
  private Boolean read = null;

  /**
   * This class sets no date format; how the timestamp string is parsed depends on the adapters
   * registered on the Gson instance in use.
   */
  @SerializedName("createdOn")
  private OffsetDateTime createdOn = null;

  public ChatMessageDTO id(Long id) {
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

  public ChatMessageDTO message(String message) {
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

  public ChatMessageDTO isFromEndUser(Boolean isFromEndUser) {
    this.isFromEndUser = isFromEndUser;
    return this;
  }

   /**
   * Get isFromEndUser
   * @return isFromEndUser
  **/
  @ApiModelProperty(value = "")
  public Boolean isIsFromEndUser() {
    // Returns the boxed value, so callers should check for null before unboxing it to boolean.
    return isFromEndUser;
  }

  public void setIsFromEndUser(Boolean isFromEndUser) {
    this.isFromEndUser = isFromEndUser;
  }

  public ChatMessageDTO read(Boolean read) {
    this.read = read;
    return this;
  }

   /**
   * Get read
   * @return read
  **/
  @ApiModelProperty(value = "")
  public Boolean isRead() {
    // Null when the JSON left out the flag; unboxing it directly would throw NullPointerException.
    return read;
  }

  public void setRead(Boolean read) {
    this.read = read;
  }

  public ChatMessageDTO createdOn(OffsetDateTime createdOn) {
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatMessageDTO chatMessageDTO = (ChatMessageDTO) o;
    // Compares all five fields. OffsetDateTime equality also compares offsets, so the same instant
    // written with different offsets counts as unequal.
    return Objects.equals(this.id, chatMessageDTO.id) &&
        Objects.equals(this.message, chatMessageDTO.message) &&
        Objects.equals(this.isFromEndUser, chatMessageDTO.isFromEndUser) &&
        Objects.equals(this.read, chatMessageDTO.read) &&
        Objects.equals(this.createdOn, chatMessageDTO.createdOn);
  }

  @Override
  public int hashCode() {
    // Same fields as equals, so equal messages hash the same.
    return Objects.hash(id, message, isFromEndUser, read, createdOn);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatMessageDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    isFromEndUser: ").append(toIndentedString(isFromEndUser)).append("\n");
    sb.append("    read: ").append(toIndentedString(read)).append("\n");
    sb.append("    createdOn: ").append(toIndentedString(createdOn)).append("\n");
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
    // Example: a nested "x\ny" is shown as "x\n    y" under its field label.
    return o.toString().replace("\n", "\n    ");
  }

}
