/*
 * Holds a chat user's profile fields (name, email, telephone, country and language code) together
 * with the identifiers chatUserId, userId and code, as a mutable Gson-mapped bean. Compared with
 * ChatUserFullDTO, the record identifier uses the JSON key "chatUserId" instead of "id", and there
 * is no session or isDemo field. Fields start as null and change through fluent methods or
 * setters, and equals, hashCode and toString all use the same eight fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * ChatUserUpdateProfileDTO
 */
public class ChatUserUpdateProfileDTO {
  /**
   * The JSON key is "chatUserId", not "id", so reading a payload shaped like ChatUserFullDTO
   * leaves this field null. Gson skips the unmatched "id" key by default.
   */
  @SerializedName("chatUserId")
  private Long chatUserId = null;

  @SerializedName("userId")
  private Integer userId = null;

  @SerializedName("code")
  private String code = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("email")
  private String email = null;

  @SerializedName("telephone")
  private String telephone = null;

  /**
   * This is a nested CountryDTO, compared and printed through that class's own equals and
   * toString.
   */
  @SerializedName("country")
  private CountryDTO country = null;

  @SerializedName("languageCode")
  private String languageCode = null;

  /**
   * This assigns and returns this, so an update can be built in one chain, for example new
   * ChatUserUpdateProfileDTO().chatUserId(7L).name("B"). Fields that are never set stay null.
   */
  public ChatUserUpdateProfileDTO chatUserId(Long chatUserId) {
    this.chatUserId = chatUserId;
    return this;
  }

   /**
   * Get chatUserId
   * @return chatUserId
  **/
  @ApiModelProperty(value = "")
  public Long getChatUserId() {
    return chatUserId;
  }

  public void setChatUserId(Long chatUserId) {
    this.chatUserId = chatUserId;
  }

  public ChatUserUpdateProfileDTO userId(Integer userId) {
    this.userId = userId;
    return this;
  }

   /**
   * Get userId
   * @return userId
  **/
  @ApiModelProperty(value = "")
  public Integer getUserId() {
    return userId;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public ChatUserUpdateProfileDTO code(String code) {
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

  public ChatUserUpdateProfileDTO name(String name) {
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

  public ChatUserUpdateProfileDTO email(String email) {
    this.email = email;
    return this;
  }

   /**
   * Get email
   * @return email
  **/
  @ApiModelProperty(value = "")
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public ChatUserUpdateProfileDTO telephone(String telephone) {
    this.telephone = telephone;
    return this;
  }

   /**
   * Get telephone
   * @return telephone
  **/
  @ApiModelProperty(value = "")
  public String getTelephone() {
    return telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public ChatUserUpdateProfileDTO country(CountryDTO country) {
    this.country = country;
    return this;
  }

   /**
   * Get country
   * @return country
  **/
  @ApiModelProperty(value = "")
  public CountryDTO getCountry() {
    return country;
  }

  public void setCountry(CountryDTO country) {
    this.country = country;
  }

  public ChatUserUpdateProfileDTO languageCode(String languageCode) {
    this.languageCode = languageCode;
    return this;
  }

   /**
   * Get languageCode
   * @return languageCode
  **/
  @ApiModelProperty(value = "")
  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }


  /**
   * Two objects are equal only when both are exactly this class and all eight fields match by
   * Objects.equals; a subclass instance never matches.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatUserUpdateProfileDTO chatUserUpdateProfileDTO = (ChatUserUpdateProfileDTO) o;
    return Objects.equals(this.chatUserId, chatUserUpdateProfileDTO.chatUserId) &&
        Objects.equals(this.userId, chatUserUpdateProfileDTO.userId) &&
        Objects.equals(this.code, chatUserUpdateProfileDTO.code) &&
        Objects.equals(this.name, chatUserUpdateProfileDTO.name) &&
        Objects.equals(this.email, chatUserUpdateProfileDTO.email) &&
        Objects.equals(this.telephone, chatUserUpdateProfileDTO.telephone) &&
        Objects.equals(this.country, chatUserUpdateProfileDTO.country) &&
        Objects.equals(this.languageCode, chatUserUpdateProfileDTO.languageCode);
  }

  /**
   * This hashes the same eight fields as equals. Changing one after the object is stored in a
   * hash-based collection leaves it under its old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(chatUserId, userId, code, name, email, telephone, country, languageCode);
  }


  /**
   * Prints the eight fields in declaration order, one labelled line each, between a class header
   * and a closing brace.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatUserUpdateProfileDTO {\n");
    
    sb.append("    chatUserId: ").append(toIndentedString(chatUserId)).append("\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    telephone: ").append(toIndentedString(telephone)).append("\n");
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    languageCode: ").append(toIndentedString(languageCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text "null" instead of calling toString on null.
    if (o == null) {
      return "null";
    }
    // Line breaks in nested text gain four spaces: "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
