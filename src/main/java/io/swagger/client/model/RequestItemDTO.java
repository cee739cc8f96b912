/*
 * Holds one request item as three strings (key, value and code) for Gson mapping. Fluent methods
 * return this, so an item can be built in one expression before being added to a request's item
 * list. equals and hashCode compare all three strings, so two items with the same key but a
 * different code are distinct.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * RequestItemDTO
 */
public class RequestItemDTO {
  @SerializedName("key")
  private String key = null;

  @SerializedName("value")
  private String value = null;

  @SerializedName("code")
  private String code = null;

  /**
   * Returns this; new RequestItemDTO().key("k").value("v"), for example, leaves code null.
   */
  public RequestItemDTO key(String key) {
    this.key = key;
    return this;
  }

   /**
   * Get key
   * @return key
  **/
  @ApiModelProperty(value = "")
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public RequestItemDTO value(String value) {
    this.value = value;
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  @ApiModelProperty(value = "")
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public RequestItemDTO code(String code) {
    this.code = code;
    return this;
  }

   /**
   * Get code
   * @return code
  **/
  @ApiModelProperty(value = "")
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequestItemDTO requestItemDTO = (RequestItemDTO) o;
    // Compares all three strings case-sensitively, and a null field equals only another null
    // field.
    return Objects.equals(this.key, requestItemDTO.key) &&
        Objects.equals(this.value, requestItemDTO.value) &&
        Objects.equals(this.code, requestItemDTO.code);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value, code);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestItemDTO {\n");
    
    // A value that contains line breaks prints with each continuation line indented four spaces
    // under its label.
    sb.append("    key: ").append(toIndentedString(key)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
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
