/*
 * Holds one chat user's full profile as a mutable bean that Gson maps to and from JSON. Each
 * private field is bound by @SerializedName to the JSON key of the same spelling and starts as
 * null, so a key that never arrives leaves its field null. Every field has three access paths with
 * the same effect: a fluent method that assigns and returns this, a getter and a setter. equals,
 * hashCode and toString all use the same ten fields in declaration order, and the nested country
 * and session objects take part through their own implementations.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * ChatUserFullDTO
 */
public class ChatUserFullDTO {
  /**
   * This is a Long while userId below is an Integer, so the two identifiers need an explicit
   * conversion before they can be compared or swapped.
   */
  @SerializedName("id")
  private Long id = null;

  @SerializedName("userId")
  private Integer userId = null;

  @SerializedName("code")
  private String code = null;

  @SerializedName("isDemo")
  private Boolean isDemo = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("email")
  private String email = null;

  @SerializedName("telephone")
  private String telephone = null;

  @SerializedName("country")
  private CountryDTO country = null;

  @SerializedName("session")
  private ChatUserHistoryRecordDTO session = null;

  @SerializedName("languageCode")
  private String languageCode = null;

  /**
   * The fluent form assigns and returns this so calls can chain. For example, new
   * ChatUserFullDTO().id(5L).name("A") leaves id at 5 and name at "A", and every other field stays
   * null.
   */
  public ChatUserFullDTO id(Long id) {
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

  public ChatUserFullDTO userId(Integer userId) {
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

  public ChatUserFullDTO code(String code) {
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

  public ChatUserFullDTO isDemo(Boolean isDemo) {
    this.isDemo = isDemo;
    return this;
  }

   /**
   * Get isDemo
   * @return isDemo
  **/
  @ApiModelProperty(value = "")
  public Boolean isIsDemo() {
    // This returns the boxed Boolean, which is null until it is set, so a caller that unboxes it
    // to boolean gets a NullPointerException in that case.
    return isDemo;
  }

  public void setIsDemo(Boolean isDemo) {
    this.isDemo = isDemo;
  }

  public ChatUserFullDTO name(String name) {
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

  public ChatUserFullDTO email(String email) {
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

  public ChatUserFullDTO telephone(String telephone) {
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

  public ChatUserFullDTO country(CountryDTO country) {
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

  public ChatUserFullDTO session(ChatUserHistoryRecordDTO session) {
    this.session = session;
    return this;
  }

   /**
   * Get session
   * @return session
  **/
  @ApiModelProperty(value = "")
  public ChatUserHistoryRecordDTO getSession() {
    return session;
  }

  public void setSession(ChatUserHistoryRecordDTO session) {
    this.session = session;
  }

  public ChatUserFullDTO languageCode(String languageCode) {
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
   * Two objects are equal only when both are exactly this class and all ten fields match. A
   * subclass never matches because getClass is compared rather than using instanceof.
   * Objects.equals treats two nulls as equal, and country and session are compared by their own
   * equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatUserFullDTO chatUserFullDTO = (ChatUserFullDTO) o;
    return Objects.equals(this.id, chatUserFullDTO.id) &&
        Objects.equals(this.userId, chatUserFullDTO.userId) &&
        Objects.equals(this.code, chatUserFullDTO.code) &&
        Objects.equals(this.isDemo, chatUserFullDTO.isDemo) &&
        Objects.equals(this.name, chatUserFullDTO.name) &&
        Objects.equals(this.email, chatUserFullDTO.email) &&
        Objects.equals(this.telephone, chatUserFullDTO.telephone) &&
        Objects.equals(this.country, chatUserFullDTO.country) &&
        Objects.equals(this.session, chatUserFullDTO.session) &&
        Objects.equals(this.languageCode, chatUserFullDTO.languageCode);
  }

  /**
   * This hashes the same ten fields that equals compares, so equal objects give equal hashes.
   * Every field is mutable, so changing one after the object has been placed in a HashSet, or used
   * as a HashMap key, leaves it filed under its old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, userId, code, isDemo, name, email, telephone, country, session, languageCode);
  }


  /**
   * The output has one labelled line per field in declaration order, indented four spaces, between
   * a class header and a closing brace. Nested values pass through toIndentedString so that their
   * own lines nest under the label.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatUserFullDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    isDemo: ").append(toIndentedString(isDemo)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    telephone: ").append(toIndentedString(telephone)).append("\n");
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    session: ").append(toIndentedString(session)).append("\n");
    sb.append("    languageCode: ").append(toIndentedString(languageCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text "null" rather than reaching o.toString(), which would throw
    // on null.
    if (o == null) {
      return "null";
    }
    // Each line break gains four spaces so a multi-line nested value stays under its label. For
    // example, the text "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
