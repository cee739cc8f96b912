/*
 * Holds one advertisement, built either from a string-keyed map or from a Parcel. writeToParcel
 * writes fields in the same order the Parcel constructor reads them, so the two must be changed
 * together. The screen names are turned into AdScreen objects on first access and kept. Each point
 * becomes an AdMapItem, which falls back to the ad title when the point has no label.
 */
package com.zalletra.ads

import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
data class Ad(
  val id: Long,
  val short: String?,
  val title: String,
  val description: String?,
  val url: String?,
  private val url_only: Boolean?,
  val app: String?,
  val photo_large: String?,
  val photo_standard: String,
  val photo_small: String,
  val gallery: List<String>,
  val points: List<AdCoord>,
  val screens: List<String>
) : Parcelable {

  /**
   * A missing description or photo_large becomes "", and a missing gallery or points becomes an
   * empty list, while id, title, both small photos and screens are required and fail at the cast
   * if absent.
   */
  constructor(source: Map<String, *>) : this(
    source["id"] as Long,
    source["short"] as String?,
    source["title"] as String,
    source["description"] as? String ?: "",
    source["url"] as String?,
    source["url_only"] as Boolean?,
    source["app"] as String?,
    source["photo_large"] as? String ?: "",
    source["photo_standard"] as String,
    source["photo_small"] as String,
    source["gallery"] as? List<String> ?: emptyList(),
    (source["points"] as? List<Map<String, *>>)?.map { AdCoord(it) } ?: emptyList(),
    source["screens"] as List<String>
  )

  /**
   * Declared in the body, so it is left out of equals, copy and the parcel, and it is rebuilt
   * after unparcelling.
   */
  private var _adScreens: List<AdScreen>? = null
  val adScreens: List<AdScreen> get() = _adScreens ?: AdScreen.from(screens).also { _adScreens = it }

  /**
   * Example: url_only null, description "  " and url "u" gives true, but url_only true with a
   * blank url gives false.
   */
  fun isUrlOnly() = (url_only == true || description.isNullOrBlank()) && !url.isNullOrBlank()

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest ?: return
    dest.writeLong(id)
    dest.writeString(short)
    dest.writeString(title)
    dest.writeString(description)
    dest.writeString(url)
    // Encodes the nullable Boolean as -1, 1 or 0, which the Parcel constructor decodes back to
    // null, true or false.
    dest.writeInt(when (url_only) {
      null -> -1
      true -> 1
      else -> 0
    })
    dest.writeString(app)
    dest.writeString(photo_large)
    dest.writeString(photo_standard)
    dest.writeString(photo_small)
    dest.writeStringList(gallery)
    dest.writeList(points)
    dest.writeStringList(screens)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Ad> = object : Parcelable.Creator<Ad> {
      override fun createFromParcel(source: Parcel): Ad = Ad(source)
      override fun newArray(size: Int): Array<Ad?> = arrayOfNulls(size)
    }
  }

  /**
   * title, photo_standard, photo_small and screens use !!, so a parcel holding nulls there throws.
   */
  constructor(source: Parcel) : this(
    source.readLong(),
    source.readString(),
    source.readString()!!,
    source.readString(),
    source.readString(),
    source.readInt().let { if (it == -1) null else it == 1 },
    source.readString(),
    source.readString(),
    source.readString()!!,
    source.readString()!!,
    ArrayList<String>().apply { source.readStringList(this) },
    ArrayList<AdCoord>().apply { @Suppress("UNCHECKED_CAST") source.readList(this as MutableList<Any?>, AdCoord::class.java.classLoader) },
    source.createStringArrayList()!!
  )

  fun mapItems() = points.map { AdMapItem(it.label ?: title, it.lat, it.lng) }

  override fun toString(): String {
    return "[Ad($title, $screens)]"
  }

  /**
   * Label used to refer to this ad in analytics.
   */
  fun getAnalyticsLabel() = "$id:${short ?: title}"
}
