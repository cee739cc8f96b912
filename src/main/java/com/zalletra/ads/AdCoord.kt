/*
 * Stores a latitude and longitude with an optional label, built from a map or a Parcel.
 * writeToParcel and the Parcel constructor both use the order lat, lng, label.
 */
package com.zalletra.ads

import android.os.Parcel
import android.os.Parcelable

data class AdCoord(val lat: Double, val lng: Double, val label: String?): Parcelable {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest ?: return
    dest.writeDouble(lat)
    dest.writeDouble(lng)
    dest.writeString(label)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<AdCoord> = object : Parcelable.Creator<AdCoord> {
      override fun createFromParcel(source: Parcel): AdCoord = AdCoord(source)
      override fun newArray(size: Int): Array<AdCoord?> = arrayOfNulls(size)
    }
  }

  /**
   * lat and lng must be present Doubles, while a missing or non-string label becomes null.
   */
  constructor(source: Map<String, *>): this(
    source["lat"]!! as Double,
    source["lng"]!! as Double,
    source["label"] as? String
  )

  constructor(source: Parcel) : this(
    source.readDouble(),
    source.readDouble(),
    source.readString()
  )

}
