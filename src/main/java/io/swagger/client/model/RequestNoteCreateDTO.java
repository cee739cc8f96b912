/*
 * Carries only a note's text as one Gson-mapped string, with a fluent setter and with equality,
 * hashing and output based on that text.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * RequestNoteCreateDTO
 */
public class RequestNoteCreateDTO {
  @SerializedName("text")
  private String text = null;

  /**
   * Returns this for chaining, so a note can be created and filled in a single expression.
   */
  public RequestNoteCreateDTO text(String text) {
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequestNoteCreateDTO requestNoteCreateDTO = (RequestNoteCreateDTO) o;
    // Two null texts compare equal, but an empty string and null do not.
    return Objects.equals(this.text, requestNoteCreateDTO.text);
  }

  @Override
  public int hashCode() {
    return Objects.hash(text);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestNoteCreateDTO {\n");
    
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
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
    // Multi-line note text keeps its line breaks, and each break is followed by four spaces so the
    // text nests under the "text:" label.
    return o.toString().replace("\n", "\n    ");
  }

}
