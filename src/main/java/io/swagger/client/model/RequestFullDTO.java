/*
 * Describes a request in full: the chat user, source application, target entity, type, associated
 * content, a list of RequestItemDTO entries, the state, platform and mobile OS, and three
 * OffsetDateTime stamps, all mapped to JSON by Gson. Each of the three nested enums has a Gson
 * Adapter that writes its display text and reads it back through fromValue, which turns unknown
 * text into null. Items can be supplied as a whole list or appended one at a time with
 * addRequestItemsItem, which creates the list on first use. equals and hashCode cover all thirteen
 * fields, and toString prints each one nested under the class name.
 */
package io.swagger.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * RequestFullDTO
 */
public class RequestFullDTO {
  /**
   * Serialized by value ("New", "Working", ...), not by the constant name; an unknown value reads as null.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * These constants carry the same values as RequestDTO.StateEnum but belong to a separate type,
     * so a state cannot be assigned directly from one class to the other; mapping through
     * getValue() and fromValue keeps the wire text.
     */
    NEW("New"),
    
    WORKING("Working"),
    
    CLOSED("Closed"),
    
    CANCELLED("Cancelled");

    private String value;

    StateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Compares case-sensitively against each constant's value; "Closed" returns CLOSED, while
     * "closed" or null returns null.
     */
    public static StateEnum fromValue(String text) {
      for (StateEnum b : StateEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<StateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StateEnum enumeration) throws IOException {
        // CANCELLED, for example, is written as the JSON string "Cancelled".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // An unknown state reads as null rather than raising an error, so callers must handle a
        // null state even when the JSON contained one.
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Serialized by value ("GuestUPhone", "B2BApp"); an unknown value reads as null.
   */
  @JsonAdapter(PlatformEnum.Adapter.class)
  public enum PlatformEnum {
    /**
     * The wire text is the mixed-case string in parentheses; the constant name never appears in
     * JSON.
     */
    GUESTUPHONE("GuestUPhone"),
    
    B2BAPP("B2BApp");

    private String value;

    PlatformEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Returns null for any text that matches neither of the two values, including the same word in
     * different casing.
     */
    public static PlatformEnum fromValue(String text) {
      for (PlatformEnum b : PlatformEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<PlatformEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final PlatformEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public PlatformEnum read(final JsonReader jsonReader) throws IOException {
        // Uses the same lookup as the state adapter: the raw string passes through fromValue, and
        // an unknown platform reads as null.
        String value = jsonReader.nextString();
        return PlatformEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Serialized by value ("Android"); an unknown value reads as null.
   */
  @JsonAdapter(MobileOSEnum.Adapter.class)
  public enum MobileOSEnum {
    /**
     * With only one constant, any mobile OS text other than exactly "Android" deserialises to
     * null, including "android" in lower case.
     */
    ANDROID("Android");

    private String value;

    MobileOSEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static MobileOSEnum fromValue(String text) {
      for (MobileOSEnum b : MobileOSEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<MobileOSEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final MobileOSEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public MobileOSEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the raw string and maps it through fromValue, so a lower-case "android" produces
        // null.
        String value = jsonReader.nextString();
        return MobileOSEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("id")
  private Integer id = null;

  /**
   * Gson deserialises this nested object into a ChatUserFullDTO; toString prints it through its
   * own toString with its inner lines indented.
   */
  @SerializedName("chatUser")
  private ChatUserFullDTO chatUser = null;

  @SerializedName("sourceApplication")
  private ApplicationDTO sourceApplication = null;

  @SerializedName("targetEntity")
  private EntityDTO targetEntity = null;

  @SerializedName("type")
  private RequestTypeDTO type = null;

  @SerializedName("associatedContent")
  private ContentDTO associatedContent = null;

  /**
   * Stays null until a list is set or addRequestItemsItem is first called; an empty list and null
   * are treated as different values by equals and by toString.
   */
  @SerializedName("requestItems")
  private List<RequestItemDTO> requestItems = null;

  @SerializedName("state")
  private StateEnum state = null;

  @SerializedName("platform")
  private PlatformEnum platform = null;

  /**
   * Null when the field was absent or held an OS value the enum does not list.
   */
  @SerializedName("mobileOS")
  private MobileOSEnum mobileOS = null;

  @SerializedName("createdOn")
  private OffsetDateTime createdOn = null;

  @SerializedName("updatedOn")
  private OffsetDateTime updatedOn = null;

  @SerializedName("lastUpdate")
  private OffsetDateTime lastUpdate = null;

  public RequestFullDTO id(Integer id) {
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

  public RequestFullDTO chatUser(ChatUserFullDTO chatUser) {
    this.chatUser = chatUser;
    return this;
  }

   /**
   * Get chatUser
   * @return chatUser
  **/
  @ApiModelProperty(value = "")
  public ChatUserFullDTO getChatUser() {
    return chatUser;
  }

  public void setChatUser(ChatUserFullDTO chatUser) {
    this.chatUser = chatUser;
  }

  public RequestFullDTO sourceApplication(ApplicationDTO sourceApplication) {
    this.sourceApplication = sourceApplication;
    return this;
  }

   /**
   * Get sourceApplication
   * @return sourceApplication
  **/
  @ApiModelProperty(value = "")
  public ApplicationDTO getSourceApplication() {
    return sourceApplication;
  }

  public void setSourceApplication(ApplicationDTO sourceApplication) {
    this.sourceApplication = sourceApplication;
  }

  public RequestFullDTO targetEntity(EntityDTO targetEntity) {
    this.targetEntity = targetEntity;
    return this;
  }

   /**
   * Get targetEntity
   * @return targetEntity
  **/
  @ApiModelProperty(value = "")
  public EntityDTO getTargetEntity() {
    return targetEntity;
  }

  public void setTargetEntity(EntityDTO targetEntity) {
    this.targetEntity = targetEntity;
  }

  public RequestFullDTO type(RequestTypeDTO type) {
    this.type = type;
    return this;
  }

   /**
   * Get type
   * @return type
  **/
  @ApiModelProperty(value = "")
  public RequestTypeDTO getType() {
    return type;
  }

  public void setType(RequestTypeDTO type) {
    this.type = type;
  }

  public RequestFullDTO associatedContent(ContentDTO associatedContent) {
    this.associatedContent = associatedContent;
    return this;
  }

   /**
   * Get associatedContent
   * @return associatedContent
  **/
  @ApiModelProperty(value = "")
  public ContentDTO getAssociatedContent() {
    return associatedContent;
  }

  public void setAssociatedContent(ContentDTO associatedContent) {
    this.associatedContent = associatedContent;
  }

  /**
   * Stores the caller's list reference as it is, so later changes to that list show up here and
   * addRequestItemsItem appends into it.
   */
  public RequestFullDTO requestItems(List<RequestItemDTO> requestItems) {
    this.requestItems = requestItems;
    return this;
  }

  public RequestFullDTO addRequestItemsItem(RequestItemDTO requestItemsItem) {
    // Creates an ArrayList on demand, so the first add works on an instance whose list was never
    // set.
    if (this.requestItems == null) {
      this.requestItems = new ArrayList<RequestItemDTO>();
    }
    // Appends items without checking for duplicates or null; equal items simply appear twice.
    this.requestItems.add(requestItemsItem);
    return this;
  }

   /**
   * Get requestItems
   * @return requestItems
  **/
  @ApiModelProperty(value = "")
  public List<RequestItemDTO> getRequestItems() {
    // Returns the live list, or null, rather than a copy, so edits made through it change this
    // object and its equals and hashCode results.
    return requestItems;
  }

  public void setRequestItems(List<RequestItemDTO> requestItems) {
    this.requestItems = requestItems;
  }

  public RequestFullDTO state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @ApiModelProperty(value = "")
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public RequestFullDTO platform(PlatformEnum platform) {
    this.platform = platform;
    return this;
  }

   /**
   * Get platform
   * @return platform
  **/
  @ApiModelProperty(value = "")
  public PlatformEnum getPlatform() {
    return platform;
  }

  public void setPlatform(PlatformEnum platform) {
    this.platform = platform;
  }

  public RequestFullDTO mobileOS(MobileOSEnum mobileOS) {
    this.mobileOS = mobileOS;
    return this;
  }

   /**
   * Get mobileOS
   * @return mobileOS
  **/
  @ApiModelProperty(value = "")
  public MobileOSEnum getMobileOS() {
    return mobileOS;
  }

  public void setMobileOS(MobileOSEnum mobileOS) {
    this.mobileOS = mobileOS;
  }

  public RequestFullDTO createdOn(OffsetDateTime createdOn) {
    this.createdOn = createdOn;
    return this;
  }

   /**
   * Get createdOn
   * @return createdOn
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(OffsetDateTime createdOn) {
    this.createdOn = createdOn;
  }

  public RequestFullDTO updatedOn(OffsetDateTime updatedOn) {
    this.updatedOn = updatedOn;
    return this;
  }

   /**
   * Get updatedOn
   * @return updatedOn
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getUpdatedOn() {
    return updatedOn;
  }

  public void setUpdatedOn(OffsetDateTime updatedOn) {
    this.updatedOn = updatedOn;
  }

  public RequestFullDTO lastUpdate(OffsetDateTime lastUpdate) {
    this.lastUpdate = lastUpdate;
    return this;
  }

   /**
   * Get lastUpdate
   * @return lastUpdate
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getLastUpdate() {
    return lastUpdate;
  }

  public void setLastUpdate(OffsetDateTime lastUpdate) {
    this.lastUpdate = lastUpdate;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequestFullDTO requestFullDTO = (RequestFullDTO) o;
    // List equality compares elements in order, so the same items in a different order make two
    // requests unequal.
    return Objects.equals(this.id, requestFullDTO.id) &&
        Objects.equals(this.chatUser, requestFullDTO.chatUser) &&
        Objects.equals(this.sourceApplication, requestFullDTO.sourceApplication) &&
        Objects.equals(this.targetEntity, requestFullDTO.targetEntity) &&
        Objects.equals(this.type, requestFullDTO.type) &&
        Objects.equals(this.associatedContent, requestFullDTO.associatedContent) &&
        Objects.equals(this.requestItems, requestFullDTO.requestItems) &&
        Objects.equals(this.state, requestFullDTO.state) &&
        Objects.equals(this.platform, requestFullDTO.platform) &&
        Objects.equals(this.mobileOS, requestFullDTO.mobileOS) &&
        Objects.equals(this.createdOn, requestFullDTO.createdOn) &&
        Objects.equals(this.updatedOn, requestFullDTO.updatedOn) &&
        Objects.equals(this.lastUpdate, requestFullDTO.lastUpdate);
  }

  @Override
  public int hashCode() {
    // Hashes all thirteen fields in the same order equals uses; changing requestItems after
    // putting the object in a hash-based collection changes its hash.
    return Objects.hash(id, chatUser, sourceApplication, targetEntity, type, associatedContent, requestItems, state, platform, mobileOS, createdOn, updatedOn, lastUpdate);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestFullDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    chatUser: ").append(toIndentedString(chatUser)).append("\n");
    sb.append("    sourceApplication: ").append(toIndentedString(sourceApplication)).append("\n");
    sb.append("    targetEntity: ").append(toIndentedString(targetEntity)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    associatedContent: ").append(toIndentedString(associatedContent)).append("\n");
    // The list prints through its own toString on one bracketed line, and any line breaks coming
    // from item toString calls are indented four spaces.
    sb.append("    requestItems: ").append(toIndentedString(requestItems)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    platform: ").append(toIndentedString(platform)).append("\n");
    sb.append("    mobileOS: ").append(toIndentedString(mobileOS)).append("\n");
    sb.append("    createdOn: ").append(toIndentedString(createdOn)).append("\n");
    sb.append("    updatedOn: ").append(toIndentedString(updatedOn)).append("\n");
    sb.append("    lastUpdate: ").append(toIndentedString(lastUpdate)).append("\n");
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
