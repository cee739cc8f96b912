/*
 * Holds the details of a voice extension as Gson maps them: a protocol, a room number, an
 * extension and a password, all kept as strings. Each field is set through a chained method or a
 * setter and read through its getter. Equals, hashCode and toString all draw on the same four
 * fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * VoiceExtensionDTO
 */
public class VoiceExtensionDTO {
  @SerializedName("protocol")
  private String protocol = null;

  /**
   * Kept as a string, so leading zeros or non-digit characters pass through exactly as sent.
   */
  @SerializedName("roomNumber")
  private String roomNumber = null;

  @SerializedName("extension")
  private String extension = null;

  @SerializedName("password")
  private String password = null;

  /**
   * Returns this, so calls can chain as in new VoiceExtensionDTO().protocol(p).extension(e).
   */
  public VoiceExtensionDTO protocol(String protocol) {
    this.protocol = protocol;
    return this;
  }

   /**
   * Get protocol
   * @return protocol
  **/
  @ApiModelProperty(value = "")
  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public VoiceExtensionDTO roomNumber(String roomNumber) {
    this.roomNumber = roomNumber;
    return this;
  }

   /**
   * Get roomNumber
   * @return roomNumber
  **/
  @ApiModelProperty(value = "")
  public String getRoomNumber() {
    return roomNumber;
  }

  public void setRoomNumber(String roomNumber) {
    this.roomNumber = roomNumber;
  }

  public VoiceExtensionDTO extension(String extension) {
    this.extension = extension;
    return this;
  }

   /**
   * Get extension
   * @return extension
  **/
  @ApiModelProperty(value = "")
  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public VoiceExtensionDTO password(String password) {
    this.password = password;
    return this;
  }

   /**
   * Get password
   * @return password
  **/
  @ApiModelProperty(value = "")
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Objects of any other class, including subclasses, are never equal because the classes must
    // match exactly.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VoiceExtensionDTO voiceExtensionDTO = (VoiceExtensionDTO) o;
    // Equal only when all four strings match, with a null matching only a null.
    return Objects.equals(this.protocol, voiceExtensionDTO.protocol) &&
        Objects.equals(this.roomNumber, voiceExtensionDTO.roomNumber) &&
        Objects.equals(this.extension, voiceExtensionDTO.extension) &&
        Objects.equals(this.password, voiceExtensionDTO.password);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, which keeps equal objects' hash codes equal.
    return Objects.hash(protocol, roomNumber, extension, password);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VoiceExtensionDTO {\n");
    
    // Each field is printed through toIndentedString, one per line under its label.
    sb.append("    protocol: ").append(toIndentedString(protocol)).append("\n");
    sb.append("    roomNumber: ").append(toIndentedString(roomNumber)).append("\n");
    sb.append("    extension: ").append(toIndentedString(extension)).append("\n");
    sb.append("    password: ").append(toIndentedString(password)).append("\n");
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
    // Adds four spaces after each line break in the value, leaving its first line as is.
    return o.toString().replace("\n", "\n    ");
  }

}
