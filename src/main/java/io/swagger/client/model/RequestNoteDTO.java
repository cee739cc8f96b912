/*
 * Represents a stored note: a Long id, its text, two Boolean flags for sender and read status, and
 * OffsetDateTime stamps for when it was read and created, all mapped by Gson. The flags are boxed,
 * so each can be true, false or null when unset, and their getters use the is prefix. Fluent
 * methods return this for chaining, and equals, hashCode and toString cover all six fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * RequestNoteDTO
 */
public class RequestNoteDTO {
  @SerializedName("id")
  private Long id = null;

  @SerializedName("text")
  private String text = null;

  /**
   * Holds Boolean.TRUE, Boolean.FALSE or null when the JSON leaves the field out; unboxing a null
   * into a boolean throws NullPointerException.
   */
  @SerializedName("wasSentByUser")
  private Boolean wasSentByUser = null;

  @SerializedName("wasRead")
  private Boolean wasRead = null;

  /**
   * Set independently of wasRead; nothing in this class keeps the two values consistent.
   */
  @SerializedName("readOn")
  private OffsetDateTime readOn = null;

  @SerializedName("createdOn")
  private OffsetDateTime createdOn = null;

  public RequestNoteDTO id(Long id) {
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

  public RequestNoteDTO text(String text) {
    this.text = text;
    return this;
  }

   /**
   * Get text
   * @return text
  **/
  @ApiModelProperty(value = "")
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public RequestNoteDTO wasSentByUser(Boolean wasSentByUser) {
    this.wasSentByUser = wasSentByUser;
    return this;
  }

   /**
   * Get wasSentByUser
   * @return wasSentByUser
  **/
  @ApiModelProperty(value = "")
  public Boolean isWasSentByUser() {
    // Returns the boxed value, so a test like if (note.isWasSentByUser()) throws when the value is
    // unset; Boolean.TRUE.equals(...) handles null.
    return wasSentByUser;
  }

  public void setWasSentByUser(Boolean wasSentByUser) {
    this.wasSentByUser = wasSentByUser;
  }

  public RequestNoteDTO wasRead(Boolean wasRead) {
    this.wasRead = wasRead;
    return this;
  }

   /**
   * Get wasRead
   * @return wasRead
  **/
  @ApiModelProperty(value = "")
  public Boolean isWasRead() {
    return wasRead;
  }

  public void setWasRead(Boolean wasRead) {
    this.wasRead = wasRead;
  }

  public RequestNoteDTO readOn(OffsetDateTime readOn) {
    this.readOn = readOn;
    return this;
  }

   /**
   * Get readOn
   * @return readOn
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getReadOn() {
    return readOn;
  }

  public void setReadOn(OffsetDateTime readOn) {
    this.readOn = readOn;
  }

  public RequestNoteDTO createdOn(OffsetDateTime createdOn) {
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
    RequestNoteDTO requestNoteDTO = (RequestNoteDTO) o;
    // OffsetDateTime equality compares both the local date-time and the offset, so the same
    // instant recorded in two different offsets counts as unequal.
    return Objects.equals(this.id, requestNoteDTO.id) &&
        Objects.equals(this.text, requestNoteDTO.text) &&
        Objects.equals(this.wasSentByUser, requestNoteDTO.wasSentByUser) &&
        Objects.equals(this.wasRead, requestNoteDTO.wasRead) &&
        Objects.equals(this.readOn, requestNoteDTO.readOn) &&
        Objects.equals(this.createdOn, requestNoteDTO.createdOn);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares.
    return Objects.hash(id, text, wasSentByUser, wasRead, readOn, createdOn);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestNoteDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
    sb.append("    wasSentByUser: ").append(toIndentedString(wasSentByUser)).append("\n");
    sb.append("    wasRead: ").append(toIndentedString(wasRead)).append("\n");
    // Timestamps print through OffsetDateTime's toString in ISO-8601 form with their offset, and
    // an unset stamp prints as "null".
    sb.append("    readOn: ").append(toIndentedString(readOn)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
