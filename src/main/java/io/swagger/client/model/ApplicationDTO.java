/*
 * Gson-mapped model with one optional id. The fluent id method and setId write the same field, and
 * equality, hashing and toString all depend on that one value.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * ApplicationDTO
 */
public class ApplicationDTO {
  @SerializedName("id")
  private Long id = null;

  public ApplicationDTO id(Long id) {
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means an instance of a subclass never equals an ApplicationDTO, even when
    // the id is the same.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApplicationDTO applicationDTO = (ApplicationDTO) o;
    return Objects.equals(this.id, applicationDTO.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ApplicationDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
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
    // Example: "a\nb" becomes "a\n    b", so the lines of a nested value line up under this
    // object's fields.
    return o.toString().replace("\n", "\n    ");
  }

}
