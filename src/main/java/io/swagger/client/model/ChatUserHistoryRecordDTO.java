/*
 * Records one chat-user history entry as a mutable Gson-mapped bean. It holds hospitality and
 * application references, platform, mobile OS, coordinates, check-in and check-out times, room,
 * reservation number, account id, guest last name and device identifier. Two nested enums convert
 * between Java constants and the exact strings used in JSON. Each does this through its own
 * TypeAdapter, which @JsonAdapter attaches, so the platform and mobileOS fields are read and
 * written as those strings rather than as constant names. The remaining fields are plain values or
 * nested DTOs with fluent, getter and setter access, and equals, hashCode and toString cover all
 * thirteen fields in one fixed order.
 */
package io.swagger.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

/**
 * ChatUserHistoryRecordDTO
 */
public class ChatUserHistoryRecordDTO {
  /**
   * Serialized by value ("GuestUPhone", "B2BApp"); an unknown value reads as null.
   */
  @JsonAdapter(PlatformEnum.Adapter.class)
  public enum PlatformEnum {
    /**
     * Each constant carries its wire string. JSON holds "GuestUPhone", never the constant name
     * GUESTUPHONE.
     */
    GUESTUPHONE("GuestUPhone"),
    
    B2BAPP("B2BApp");

    /**
     * The wire string is fixed at construction and read by getValue, toString and fromValue.
     */
    private String value;

    PlatformEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // This returns the wire string, so string concatenation and toIndentedString show "B2BApp"
      // rather than B2BAPP.
      return String.valueOf(value);
    }

    /**
     * This scans every constant with an exact, case-sensitive comparison. "B2BApp" gives B2BAPP,
     * while "b2bapp" or null gives null. Returning null instead of throwing lets an unrecognised
     * platform leave the field empty while the rest of the object still parses.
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
        // This writes the wire string, so B2BAPP becomes the JSON string "B2BApp".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public PlatformEnum read(final JsonReader jsonReader) throws IOException {
        // The token is read as a string and passed to fromValue; String.valueOf leaves a non-null
        // String unchanged.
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
     * This is the only constant, so "Android" is the only input that reads back as non-null.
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

    /**
     * This uses the same exact-match lookup as PlatformEnum.fromValue: "Android" gives ANDROID,
     * and "android" gives null.
     */
    public static MobileOSEnum fromValue(String text) {
      for (MobileOSEnum b : MobileOSEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    /**
     * This adapter maps MobileOSEnum to and from its wire string for Gson, in the same way as
     * PlatformEnum.Adapter.
     */
    public static class Adapter extends TypeAdapter<MobileOSEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final MobileOSEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public MobileOSEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return MobileOSEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("id")
  private Long id = null;

  @SerializedName("hospitality")
  private EntityDTO hospitality = null;

  @SerializedName("application")
  private ApplicationDTO application = null;

  /**
   * The field is null both when the key is absent and when the JSON string matches no PlatformEnum
   * value, so null alone does not tell those two cases apart.
   */
  @SerializedName("platform")
  private PlatformEnum platform = null;

  /**
   * As with platform, null covers both a missing key and an unrecognised OS string.
   */
  @SerializedName("mobileOS")
  private MobileOSEnum mobileOS = null;

  @SerializedName("coordinates")
  private GeoPointDTO coordinates = null;

  /**
   * checkInDate and checkOutDate are independent fields. Nothing in this class requires either to
   * be set or checks that check-out comes after check-in.
   */
  @SerializedName("checkInDate")
  private OffsetDateTime checkInDate = null;

  @SerializedName("checkOutDate")
  private OffsetDateTime checkOutDate = null;

  @SerializedName("room")
  private String room = null;

  @SerializedName("reservationNumber")
  private String reservationNumber = null;

  @SerializedName("pmsAccountId")
  private String pmsAccountId = null;

  @SerializedName("guestLastName")
  private String guestLastName = null;

  @SerializedName("deviceIdentifier")
  private String deviceIdentifier = null;

  /**
   * This assigns and returns this, so a record can be built in one chain, for example new
   * ChatUserHistoryRecordDTO().id(1L).room("12").
   */
  public ChatUserHistoryRecordDTO id(Long id) {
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

  public ChatUserHistoryRecordDTO hospitality(EntityDTO hospitality) {
    this.hospitality = hospitality;
    return this;
  }

   /**
   * Get hospitality
   * @return hospitality
  **/
  @ApiModelProperty(value = "")
  public EntityDTO getHospitality() {
    return hospitality;
  }

  public void setHospitality(EntityDTO hospitality) {
    this.hospitality = hospitality;
  }

  public ChatUserHistoryRecordDTO application(ApplicationDTO application) {
    this.application = application;
    return this;
  }

   /**
   * Get application
   * @return application
  **/
  @ApiModelProperty(value = "")
  public ApplicationDTO getApplication() {
    return application;
  }

  public void setApplication(ApplicationDTO application) {
    this.application = application;
  }

  public ChatUserHistoryRecordDTO platform(PlatformEnum platform) {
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

  public ChatUserHistoryRecordDTO mobileOS(MobileOSEnum mobileOS) {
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

  public ChatUserHistoryRecordDTO coordinates(GeoPointDTO coordinates) {
    this.coordinates = coordinates;
    return this;
  }

   /**
   * Get coordinates
   * @return coordinates
  **/
  @ApiModelProperty(value = "")
  public GeoPointDTO getCoordinates() {
    return coordinates;
  }

  public void setCoordinates(GeoPointDTO coordinates) {
    this.coordinates = coordinates;
  }

  public ChatUserHistoryRecordDTO checkInDate(OffsetDateTime checkInDate) {
    this.checkInDate = checkInDate;
    return this;
  }

   /**
   * Get checkInDate
   * @return checkInDate
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getCheckInDate() {
    return checkInDate;
  }

  public void setCheckInDate(OffsetDateTime checkInDate) {
    this.checkInDate = checkInDate;
  }

  public ChatUserHistoryRecordDTO checkOutDate(OffsetDateTime checkOutDate) {
    this.checkOutDate = checkOutDate;
    return this;
  }

   /**
   * Get checkOutDate
   * @return checkOutDate
  **/
  @ApiModelProperty(value = "")
  public OffsetDateTime getCheckOutDate() {
    return checkOutDate;
  }

  public void setCheckOutDate(OffsetDateTime checkOutDate) {
    this.checkOutDate = checkOutDate;
  }

  public ChatUserHistoryRecordDTO room(String room) {
    this.room = room;
    return this;
  }

   /**
   * Get room
   * @return room
  **/
  @ApiModelProperty(value = "")
  public String getRoom() {
    return room;
  }

  public void setRoom(String room) {
    this.room = room;
  }

  public ChatUserHistoryRecordDTO reservationNumber(String reservationNumber) {
    this.reservationNumber = reservationNumber;
    return this;
  }

   /**
   * Get reservationNumber
   * @return reservationNumber
  **/
  @ApiModelProperty(value = "")
  public String getReservationNumber() {
    return reservationNumber;
  }

  public void setReservationNumber(String reservationNumber) {
    this.reservationNumber = reservationNumber;
  }

  public ChatUserHistoryRecordDTO pmsAccountId(String pmsAccountId) {
    this.pmsAccountId = pmsAccountId;
    return this;
  }

   /**
   * Get pmsAccountId
   * @return pmsAccountId
  **/
  @ApiModelProperty(value = "")
  public String getPmsAccountId() {
    return pmsAccountId;
  }

  public void setPmsAccountId(String pmsAccountId) {
    this.pmsAccountId = pmsAccountId;
  }

  public ChatUserHistoryRecordDTO guestLastName(String guestLastName) {
    this.guestLastName = guestLastName;
    return this;
  }

   /**
   * Get guestLastName
   * @return guestLastName
  **/
  @ApiModelProperty(value = "")
  public String getGuestLastName() {
    return guestLastName;
  }

  public void setGuestLastName(String guestLastName) {
    this.guestLastName = guestLastName;
  }

  public ChatUserHistoryRecordDTO deviceIdentifier(String deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
    return this;
  }

   /**
   * Get deviceIdentifier
   * @return deviceIdentifier
  **/
  @ApiModelProperty(value = "")
  public String getDeviceIdentifier() {
    return deviceIdentifier;
  }

  public void setDeviceIdentifier(String deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
  }


  /**
   * Two objects are equal only when both are exactly this class and all thirteen fields match.
   * Nested hospitality, application and coordinates objects are compared through their own equals,
   * and enum fields match only when they are the same constant.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatUserHistoryRecordDTO chatUserHistoryRecordDTO = (ChatUserHistoryRecordDTO) o;
    return Objects.equals(this.id, chatUserHistoryRecordDTO.id) &&
        Objects.equals(this.hospitality, chatUserHistoryRecordDTO.hospitality) &&
        Objects.equals(this.application, chatUserHistoryRecordDTO.application) &&
        Objects.equals(this.platform, chatUserHistoryRecordDTO.platform) &&
        Objects.equals(this.mobileOS, chatUserHistoryRecordDTO.mobileOS) &&
        Objects.equals(this.coordinates, chatUserHistoryRecordDTO.coordinates) &&
        Objects.equals(this.checkInDate, chatUserHistoryRecordDTO.checkInDate) &&
        Objects.equals(this.checkOutDate, chatUserHistoryRecordDTO.checkOutDate) &&
        Objects.equals(this.room, chatUserHistoryRecordDTO.room) &&
        Objects.equals(this.reservationNumber, chatUserHistoryRecordDTO.reservationNumber) &&
        Objects.equals(this.pmsAccountId, chatUserHistoryRecordDTO.pmsAccountId) &&
        Objects.equals(this.guestLastName, chatUserHistoryRecordDTO.guestLastName) &&
        Objects.equals(this.deviceIdentifier, chatUserHistoryRecordDTO.deviceIdentifier);
  }

  /**
   * This lists the same thirteen fields as equals in the same order. A field added to one method
   * must be added to the other, or equal objects could hash differently.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, hospitality, application, platform, mobileOS, coordinates, checkInDate, checkOutDate, room, reservationNumber, pmsAccountId, guestLastName, deviceIdentifier);
  }


  /**
   * Enum fields print their wire strings through their toString overrides, and nested DTOs print
   * through their own toString, re-indented by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChatUserHistoryRecordDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    hospitality: ").append(toIndentedString(hospitality)).append("\n");
    sb.append("    application: ").append(toIndentedString(application)).append("\n");
    sb.append("    platform: ").append(toIndentedString(platform)).append("\n");
    sb.append("    mobileOS: ").append(toIndentedString(mobileOS)).append("\n");
    sb.append("    coordinates: ").append(toIndentedString(coordinates)).append("\n");
    sb.append("    checkInDate: ").append(toIndentedString(checkInDate)).append("\n");
    sb.append("    checkOutDate: ").append(toIndentedString(checkOutDate)).append("\n");
    sb.append("    room: ").append(toIndentedString(room)).append("\n");
    sb.append("    reservationNumber: ").append(toIndentedString(reservationNumber)).append("\n");
    sb.append("    pmsAccountId: ").append(toIndentedString(pmsAccountId)).append("\n");
    sb.append("    guestLastName: ").append(toIndentedString(guestLastName)).append("\n");
    sb.append("    deviceIdentifier: ").append(toIndentedString(deviceIdentifier)).append("\n");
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
    // Each line break gains four spaces so a nested multi-line value lines up under its label. For
    // example, "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }

}
