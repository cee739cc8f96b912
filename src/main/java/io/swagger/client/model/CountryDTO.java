/*
 * Holds a country's numeric id and ISO code string for Gson to map to and from JSON. Both fields
 * start as null and are set either through fluent methods, which return the same instance so calls
 * chain, or through plain setters. equals, hashCode and toString all use the same two fields, so
 * two instances with matching id and isoCode compare equal and hash alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * CountryDTO
 */
public class CountryDTO {
  @SerializedName("id")
  private Long id = null;

  @SerializedName("isoCode")
  private String isoCode = null;

  /**
   * Assigns the value and returns this so calls chain, e.g. new CountryDTO().id(5L).isoCode("FR")
   * sets both fields in one expression.
   */
  public CountryDTO id(Long id) {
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

  public CountryDTO isoCode(String isoCode) {
    this.isoCode = isoCode;
    return this;
  }

   /**
   * Get isoCode
   * @return isoCode
  **/
  @ApiModelProperty(value = "")
  public String getIsoCode() {
    return isoCode;
  }

  public void setIsoCode(String isoCode) {
    this.isoCode = isoCode;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass instance is never equal
    // to a CountryDTO, even when its fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CountryDTO countryDTO = (CountryDTO) o;
    return Objects.equals(this.id, countryDTO.id) &&
        Objects.equals(this.isoCode, countryDTO.isoCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, isoCode);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CountryDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    isoCode: ").append(toIndentedString(isoCode)).append("\n");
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
    // Shifts every line after the first four spaces right so a multi-line value lines up under its
    // field label; "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
