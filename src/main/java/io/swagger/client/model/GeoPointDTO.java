/*
 * Carries a latitude and longitude as boxed Doubles for Gson mapping. Both start as null, so an
 * unset coordinate stays distinct from 0.0. Fluent methods return this for chaining, and equals,
 * hashCode and toString each use both coordinates.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * GeoPointDTO
 */
public class GeoPointDTO {
  @SerializedName("latitude")
  private Double latitude = null;

  @SerializedName("longitude")
  private Double longitude = null;

  /**
   * Returns the same instance, so new GeoPointDTO().latitude(48.8).longitude(2.3) builds a
   * complete point in one expression.
   */
  public GeoPointDTO latitude(Double latitude) {
    this.latitude = latitude;
    return this;
  }

   /**
   * Get latitude
   * @return latitude
  **/
  @ApiModelProperty(value = "")
  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public GeoPointDTO longitude(Double longitude) {
    this.longitude = longitude;
    return this;
  }

   /**
   * Get longitude
   * @return longitude
  **/
  @ApiModelProperty(value = "")
  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeoPointDTO geoPointDTO = (GeoPointDTO) o;
    // Double.equals compares bit patterns, so 0.0 and -0.0 count as different here, while two NaN
    // values count as equal.
    return Objects.equals(this.latitude, geoPointDTO.latitude) &&
        Objects.equals(this.longitude, geoPointDTO.longitude);
  }

  @Override
  public int hashCode() {
    return Objects.hash(latitude, longitude);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeoPointDTO {\n");
    
    // A coordinate prints with Double.toString, so 48.8 appears as "48.8" and an unset coordinate
    // appears as "null".
    sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
    sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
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
