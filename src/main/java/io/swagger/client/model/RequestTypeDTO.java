/*
 * Carries one request type as Gson reads and writes it: a numeric id, a name, and strings for its
 * icon, image and background image. Values go in through chained methods or setters and come out
 * through getters. Equals, hashCode and toString all use the same five fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * RequestTypeDTO
 */
public class RequestTypeDTO {
  /**
   * The id is a boxed Integer that stays null until set or read from JSON, so unboxing it to int
   * without a check throws NullPointerException.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("icon")
  private String icon = null;

  @SerializedName("image")
  private String image = null;

  @SerializedName("backgroundImage")
  private String backgroundImage = null;

  /**
   * Sets the id and returns this object, letting calls chain as in new
   * RequestTypeDTO().id(3).name("x").
   */
  public RequestTypeDTO id(Integer id) {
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

  public RequestTypeDTO name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public RequestTypeDTO icon(String icon) {
    this.icon = icon;
    return this;
  }

   /**
   * Get icon
   * @return icon
  **/
  @ApiModelProperty(value = "")
  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public RequestTypeDTO image(String image) {
    this.image = image;
    return this;
  }

   /**
   * Get image
   * @return image
  **/
  @ApiModelProperty(value = "")
  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public RequestTypeDTO backgroundImage(String backgroundImage) {
    this.backgroundImage = backgroundImage;
    return this;
  }

   /**
   * Get backgroundImage
   * @return backgroundImage
  **/
  @ApiModelProperty(value = "")
  public String getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(String backgroundImage) {
    this.backgroundImage = backgroundImage;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // A null argument or an object of any other class, subclasses included, is never equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequestTypeDTO requestTypeDTO = (RequestTypeDTO) o;
    // Fields are compared in order with Objects.equals, where two nulls match. The chain stops at
    // the first field that differs.
    return Objects.equals(this.id, requestTypeDTO.id) &&
        Objects.equals(this.name, requestTypeDTO.name) &&
        Objects.equals(this.icon, requestTypeDTO.icon) &&
        Objects.equals(this.image, requestTypeDTO.image) &&
        Objects.equals(this.backgroundImage, requestTypeDTO.backgroundImage);
  }

  @Override
  public int hashCode() {
    // Objects.hash covers the same five fields that equals compares, so equal objects hash alike
    // even when some fields are null.
    return Objects.hash(id, name, icon, image, backgroundImage);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestTypeDTO {\n");
    
    // Each field goes on its own line, four spaces in, after its label.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    icon: ").append(toIndentedString(icon)).append("\n");
    sb.append("    image: ").append(toIndentedString(image)).append("\n");
    sb.append("    backgroundImage: ").append(toIndentedString(backgroundImage)).append("\n");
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
    // Nested line breaks gain four spaces, so "x\ny" prints as "x\n    y" and lines up under the
    // field.
    return o.toString().replace("\n", "\n    ");
  }

}
