/*
 * Holds an app configuration as it moves through Gson as JSON. Each field's @SerializedName gives
 * its JSON key, and LayoutEnum has its own adapter, so the layout is written and read as the
 * strings List or Sections. Every field starts null except voiceEnabled, which starts true. A
 * payload that omits a key therefore leaves null, or true for voiceEnabled. Most fields have a
 * fluent setter that returns this for chaining, alongside a plain getter and setter. equals,
 * hashCode and toString all use the same seventeen fields, and toIndentedString indents nested
 * values.
 */
package io.swagger.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zalletra.api.AirportDTO;
import com.zalletra.api.MultimediaContentDTO;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * AppConfigurationDTO
 */
public class AppConfigurationDTO {
  /**
   * The annotation makes Gson use Adapter wherever this enum appears, so the JSON carries the
   * display strings rather than the constant names.
   */
  @JsonAdapter(LayoutEnum.Adapter.class)
  public enum LayoutEnum {
    LIST("List"),
    
    SECTIONS("Sections");

    /**
     * Exact JSON text for the constant; fromValue matches against it case-sensitively.
     */
    private String value;

    LayoutEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Prints the JSON text, so LIST appears as List in the DTO's toString output.
      return String.valueOf(value);
    }

    /**
     * Searches values() in order and returns null instead of throwing when nothing matches. For
     * example, both "list" and null give null, because only "List" equals the LIST text.
     */
    public static LayoutEnum fromValue(String text) {
      for (LayoutEnum b : LayoutEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<LayoutEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final LayoutEnum enumeration) throws IOException {
        // Writes the constant's text, so SECTIONS becomes the JSON string Sections.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public LayoutEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the next token as a string. An unknown value such as Grid comes back from
        // fromValue as null instead of failing the parse, so getLayout() can be null even when the
        // key was present.
        String value = jsonReader.nextString();
        return LayoutEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("id")
  private Long id = null;

  @SerializedName("layout")
  private LayoutEnum layout = null;

  @SerializedName("logo")
  private MultimediaContentDTO logo = null;

  @SerializedName("additionalConfigs")
  private String additionalConfigs = null;

  /**
   * Stays null until airports, setAirports or addAirportsItem gives it a list.
   */
  @SerializedName("airports")
  private List<AirportDTO> airports = null;

  @SerializedName("timezone")
  private String timezone = null;

  @SerializedName("backendNonius")
  private String backendNonius = null;

  @SerializedName("hasTv")
  private Boolean hasTv = null;

  @SerializedName("checkInType")
  private String checkInType = null;

  @SerializedName("checkInTime")
  private String checkInTime = null;

  @SerializedName("hasRoomControl")
  private Boolean hasRoomControl = null;

  @SerializedName("hasDynamicLinksForCheckInOnline")
  private Boolean hasDynamicLinksForCheckInOnline = null;

  @SerializedName("hasDynamicLinksForWebViews")
  private Boolean hasDynamicLinksForWebViews = null;

  @SerializedName("noniusTenant")
  private String noniusTenant = null;

  @SerializedName("hasDoorLock")
  private Boolean hasDoorLock = null;

  @SerializedName("useLocationAirport")
  private Boolean useLocationAirport = null;

  @SerializedName("overrideGroupSettings")
  private Boolean overrideGroupSettings = null;

  /**
   * The only field with a non-null default. An object built in code, or parsed from JSON that
   * lacks the key, reports voice as enabled.
   */
  @SerializedName("voiceEnabled")
  private Boolean voiceEnabled = true;

  /**
   * Fluent setter: assigns the value and returns this so calls chain, e.g. new
   * AppConfigurationDTO().id(1L).layout(LayoutEnum.LIST).
   */
  public AppConfigurationDTO id(Long id) {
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

  public AppConfigurationDTO layout(LayoutEnum layout) {
    this.layout = layout;
    return this;
  }

   /**
   * Get layout
   * @return layout
  **/
  @ApiModelProperty(value = "")
  public LayoutEnum getLayout() {
    return layout;
  }

  public void setLayout(LayoutEnum layout) {
    this.layout = layout;
  }

  public AppConfigurationDTO logo(MultimediaContentDTO logo) {
    this.logo = logo;
    return this;
  }

   /**
   * Get logo
   * @return logo
  **/
  @ApiModelProperty(value = "")
  public MultimediaContentDTO getLogo() {
    return logo;
  }

  public void setLogo(MultimediaContentDTO logo) {
    this.logo = logo;
  }

  public AppConfigurationDTO additionalConfigs(String additionalConfigs) {
    this.additionalConfigs = additionalConfigs;
    return this;
  }

   /**
   * Get additionalConfigs
   * @return additionalConfigs
  **/
  @ApiModelProperty(value = "")
  public String getAdditionalConfigs() {
    return additionalConfigs;
  }

  public void setAdditionalConfigs(String additionalConfigs) {
    this.additionalConfigs = additionalConfigs;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through getAirports.
   */
  public AppConfigurationDTO airports(List<AirportDTO> airports) {
    this.airports = airports;
    return this;
  }

  /**
   * Creates an ArrayList on first use, so adding to a fresh object works. If a list was already
   * passed in through airports or setAirports, items are appended to that same list.
   */
  public AppConfigurationDTO addAirportsItem(AirportDTO airportsItem) {
    if (this.airports == null) {
      this.airports = new ArrayList<AirportDTO>();
    }
    this.airports.add(airportsItem);
    return this;
  }

   /**
   * Get airports
   * @return airports
  **/
  @ApiModelProperty(value = "")
  public List<AirportDTO> getAirports() {
    // Returns the stored list itself, or null if nothing was ever set or added.
    return airports;
  }

  public void setAirports(List<AirportDTO> airports) {
    this.airports = airports;
  }

  public AppConfigurationDTO timezone(String timezone) {
    this.timezone = timezone;
    return this;
  }

   /**
   * Get timezone
   * @return timezone
  **/
  @ApiModelProperty(value = "")
  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public AppConfigurationDTO backendNonius(String backendNonius) {
    this.backendNonius = backendNonius;
    return this;
  }

  /**
   * Accepts null, which replaces the true default.
   */
  public void setVoiceEnabled(Boolean voiceEnabled){
    this.voiceEnabled = voiceEnabled;
  }

   /**
   * Get voiceEnabled
   * @return voiceEnabled
  **/
  @ApiModelProperty(value = "")
  public Boolean isVoiceEnabled(){
    // True unless changed. Callers that unbox it must allow for null after setVoiceEnabled(null).
    return this.voiceEnabled;
  }

   /**
   * Get backendNonius
   * @return backendNonius
  **/
  @ApiModelProperty(value = "")
  public String getBackendNonius() {
    return backendNonius;
  }

  public void setBackendNonius(String backendNonius) {
    this.backendNonius = backendNonius;
  }

  public AppConfigurationDTO hasTv(Boolean hasTv) {
    this.hasTv = hasTv;
    return this;
  }

   /**
   * Get hasTv
   * @return hasTv
  **/
  @ApiModelProperty(value = "")
  public Boolean isHasTv() {
    // Boxed value that is null when the JSON omitted hasTv, so unboxing needs a null check.
    return hasTv;
  }

  public void setHasTv(Boolean hasTv) {
    this.hasTv = hasTv;
  }

  public AppConfigurationDTO noniusTenant(String noniusTenant) {
    this.noniusTenant = noniusTenant;
    return this;
  }

   /**
   * Get hasRoomControl
   * @return hasRoomControl
  **/
  @ApiModelProperty(value = "")
  public Boolean ishasRoomControl() {
    // Null when the JSON omitted hasRoomControl, like the other Boolean flags.
    return hasRoomControl;
  }

  public void sethasRoomControl(Boolean hasRoomControl) {
    this.hasRoomControl = hasRoomControl;
  }
  public AppConfigurationDTO hasRoomControl(Boolean hasRoomControl) {
    this.hasRoomControl = hasRoomControl;
    return this;
  }

   /**
   * Get checkInType
   * @return checkInType
  **/
  @ApiModelProperty(value = "")
  public String isCheckInType() {
    return checkInType;
  }

  public void setCheckInType(String checkInType) {
    this.checkInType = checkInType;
  }

  public AppConfigurationDTO hasCheckInType(String  checkInType) {
    this.checkInType = checkInType;
    return this;
  }


  /**
   * Get checkInTime
   * @return checkInTime
  **/
  @ApiModelProperty(value = "")
  public String isCheckInTime() {
    // Returns the raw checkInTime string exactly as received; no parsing is done.
    return checkInTime;
  }

  public void setCheckInTime(String  checkInTime) {
    this.checkInTime = checkInTime;
  }

  public AppConfigurationDTO hasCheckInTime(String  checkInTime) {
    this.checkInTime = checkInTime;
    return this;
  }

   /**
   * Get noniusTenant
   * @return noniusTenant
  **/
  @ApiModelProperty(value = "")
  public String getNoniusTenant() {
    return noniusTenant;
  }

  public void setNoniusTenant(String noniusTenant) {
    this.noniusTenant = noniusTenant;
  }

  public AppConfigurationDTO hasDoorLock(Boolean hasDoorLock) {
    this.hasDoorLock = hasDoorLock;
    return this;
  }

   /**
   * Get hasDoorLock
   * @return hasDoorLock
  **/
  @ApiModelProperty(value = "")
  public Boolean isHasDoorLock() {
    return hasDoorLock;
  }

  public void setHasDoorLock(Boolean hasDoorLock) {
    this.hasDoorLock = hasDoorLock;
  }

  public AppConfigurationDTO useLocationAirport(Boolean useLocationAirport) {
    this.useLocationAirport = useLocationAirport;
    return this;
  }

   /**
   * Get useLocationAirport
   * @return useLocationAirport
  **/
  @ApiModelProperty(value = "")
  public Boolean isUseLocationAirport() {
    return useLocationAirport;
  }

  public void setUseLocationAirport(Boolean useLocationAirport) {
    this.useLocationAirport = useLocationAirport;
  }

  public AppConfigurationDTO overrideGroupSettings(Boolean overrideGroupSettings) {
    this.overrideGroupSettings = overrideGroupSettings;
    return this;
  }

   /**
   * Get overrideGroupSettings
   * @return overrideGroupSettings
  **/
  @ApiModelProperty(value = "")
  public Boolean isOverrideGroupSettings() {
    return overrideGroupSettings;
  }

  public void setOverrideGroupSettings(Boolean overrideGroupSettings) {
    this.overrideGroupSettings = overrideGroupSettings;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same runtime class, so an instance of a subclass never equals an instance
    // of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AppConfigurationDTO appConfigurationDTO = (AppConfigurationDTO) o;
    // Objects.equals treats two null fields as equal, so two freshly built objects compare equal.
    return Objects.equals(this.id, appConfigurationDTO.id) &&
        Objects.equals(this.layout, appConfigurationDTO.layout) &&
        Objects.equals(this.logo, appConfigurationDTO.logo) &&
        Objects.equals(this.additionalConfigs, appConfigurationDTO.additionalConfigs) &&
        Objects.equals(this.airports, appConfigurationDTO.airports) &&
        Objects.equals(this.timezone, appConfigurationDTO.timezone) &&
        Objects.equals(this.backendNonius, appConfigurationDTO.backendNonius) &&
        Objects.equals(this.hasTv, appConfigurationDTO.hasTv) &&
        Objects.equals(this.hasRoomControl, appConfigurationDTO.hasRoomControl) &&
            Objects.equals(this.checkInType, appConfigurationDTO.checkInType) &&
                Objects.equals(this.checkInTime, appConfigurationDTO.checkInTime) &&
                    Objects.equals(this.hasDynamicLinksForCheckInOnline, appConfigurationDTO.hasDynamicLinksForCheckInOnline) &&
        Objects.equals(this.hasDynamicLinksForWebViews, appConfigurationDTO.hasDynamicLinksForWebViews) &&
        Objects.equals(this.noniusTenant, appConfigurationDTO.noniusTenant) &&
        Objects.equals(this.hasDoorLock, appConfigurationDTO.hasDoorLock) &&
        Objects.equals(this.useLocationAirport, appConfigurationDTO.useLocationAirport) &&
        Objects.equals(this.overrideGroupSettings, appConfigurationDTO.overrideGroupSettings);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects get equal hashes. List
    // contents count, so adding an airport changes the hash.
    return Objects.hash(id, layout, logo, additionalConfigs, airports, timezone, backendNonius, hasTv, hasRoomControl, checkInType, checkInTime, hasDynamicLinksForCheckInOnline, hasDynamicLinksForWebViews, noniusTenant, hasDoorLock, useLocationAirport, overrideGroupSettings);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AppConfigurationDTO {\n");
    
    // Each field goes on its own line as four spaces, the name, a colon and the value, with nested
    // values passed through toIndentedString.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    layout: ").append(toIndentedString(layout)).append("\n");
    sb.append("    logo: ").append(toIndentedString(logo)).append("\n");
    sb.append("    additionalConfigs: ").append(toIndentedString(additionalConfigs)).append("\n");
    sb.append("    airports: ").append(toIndentedString(airports)).append("\n");
    sb.append("    timezone: ").append(toIndentedString(timezone)).append("\n");
    sb.append("    backendNonius: ").append(toIndentedString(backendNonius)).append("\n");
    sb.append("    checkInType: ").append(toIndentedString(checkInType)).append("\n");
    sb.append("    checkInTime: ").append(toIndentedString(checkInTime)).append("\n");
    sb.append("    hasTv: ").append(toIndentedString(hasTv)).append("\n");
    sb.append("    hasRoomControl: ").append(toIndentedString(hasRoomControl)).append("\n");
    sb.append("    hasDynamicLinksForCheckInOnline: ").append(toIndentedString(hasDynamicLinksForCheckInOnline)).append("\n");
    sb.append("    hasDynamicLinksForWebViews: ").append(toIndentedString(hasDynamicLinksForWebViews)).append("\n");
    sb.append("    noniusTenant: ").append(toIndentedString(noniusTenant)).append("\n");
    sb.append("    hasDoorLock: ").append(toIndentedString(hasDoorLock)).append("\n");
    sb.append("    useLocationAirport: ").append(toIndentedString(useLocationAirport)).append("\n");
    sb.append("    overrideGroupSettings: ").append(toIndentedString(overrideGroupSettings)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents the continuation lines of nested toString output by four spaces. A value printing as
    // "a", newline, "b" becomes "a", newline, four spaces, "b", which keeps it inside this
    // object's braces.
    return o.toString().replace("\n", "\n    ");
  }

}
