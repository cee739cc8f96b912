/*
 * Holds a chat user's registration data as a mutable Gson-mapped bean: two identifiers, a code, an
 * access token, contact fields, and the session as a nested ChatUserHistoryRecordDTO. It follows
 * the same pattern as the other model beans. Its fields start as null and are bound to JSON keys
 * of the same spelling, fluent methods set a field and return this, and equals, hashCode and
 * toString use all eight fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * ChatUserRegistrationDTO
 */
public class ChatUserRegistrationDTO {
  /**
   * Long id alongside the Integer userId below; the two are separate fields with separate types.
   */
  @SerializedName("id")
  private Long id = null;

  @SerializedName("userId")
  private Integer userId = null;

  @SerializedName("code")
  private String code = null;

  /**
   * This is a plain string with no format check, and like every other field it is included in
   * equals, hashCode and toString.
   */
  @SerializedName("accessToken")
  private String accessToken = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("email")
  private String email = null;

  @SerializedName("telephone")
  private String telephone = null;

  /**
   * When this object's equals, hashCode or toString runs, it calls the matching method of this
   * nested history record, so the whole session takes part.
   */
  @SerializedName("session")
  private ChatUserHistoryRecordDTO session = null;

  /**
   * This assigns and returns this, so fields chain, for example new
   * ChatUserRegistrationDTO().code("X").email("e").
   */
  public ChatUserRegistrationDTO id(Long id) {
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

  public ChatUserRegistrationDTO userId(Integer userId) {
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

  public ChatUserRegistrationDTO code(String code) {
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

  public ChatUserRegistrationDTO accessToken(String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

   /**
   * Get accessToken
   * @return accessToken
  **/
  @ApiModelProperty(value = "")
  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public ChatUserRegistrationDTO name(String name) {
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

  public ChatUserRegistrationDTO email(String email) {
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

  public ChatUserRegistrationDTO telephone(String telephone) {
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

  public ChatUserRegistrationDTO session(ChatUserHistoryRecordDTO session) {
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


  /**
   * Two objects are equal only when both are exactly this class and all eight fields match by
   * Objects.equals, where two nulls count as equal. The session is compared through
   * ChatUserHistoryRecordDTO.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatUserRegistrationDTO chatUserRegistrationDTO = (ChatUserRegistrationDTO) o;
    return Objects.equals(this.id, chatUserRegistrationDTO.id) &&
        Objects.equals(this.userId, chatUserRegistrationDTO.userId) &&
        Objects.equals(this.code, chatUserRegistrationDTO.code) &&
        Objects.equals(this.accessToken, chatUserRegistrationDTO.accessToken) &&
        Objects.equals(this.name, chatUserRegistrationDTO.name) &&
        Objects.equals(this.email, chatUserRegistrationDTO.email) &&
        Objects.equals(this.telephone, chatUserRegistrationDTO.telephone) &&
        Objects.equals(this.session, chatUserRegistrationDTO.session);
  }

  /**
   * This hashes the same eight fields that equals compares. Mutating any of them after the object
   * is used as a hash key strands it under its old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, userId, code, accessToken, name, email, telephone, session);
  }


  /**
   * The output has one labelled line per field in declaration order, with the nested session
   * re-indented so that its lines sit under "session:".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatUserRegistrationDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    telephone: ").append(toIndentedString(telephone)).append("\n");
    sb.append("    session: ").append(toIndentedString(session)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text "null" rather than reaching o.toString() on null.
    if (o == null) {
      return "null";
    }
    // Inner line breaks gain four spaces, so "a\nb" becomes "a\n    b" and a nested block stays
    // aligned under its label.
    return o.toString().replace("\n", "\n    ");
  }

}
