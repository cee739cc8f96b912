/*
 * Carries the optional icon (a drawable resource or a URL), title and message for an alert, and
 * makes them Parcelable by hand. writeToParcel and CREATOR must read and write the fields in the
 * same order: the icon flag and value, then iconUrl, title and message.
 */
package com.zalletra.ui

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.DrawableRes

data class ZalleTraAlertConfig(
    @DrawableRes val iconRes: Int? = null,
    val iconUrl: String? = null,
    val title: CharSequence? = null,
    val message: String?= null ) : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A presence flag, followed by the value only when it is set
        if (iconRes == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(iconRes) }
        dest.writeString(iconUrl)
        // TextUtils writes the CharSequence in a form that CHAR_SEQUENCE_CREATOR reads back,
        // keeping supported spans instead of flattening the title to a String.
        TextUtils.writeToParcel(title, dest, flags)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZalleTraAlertConfig> = object : Parcelable.Creator<ZalleTraAlertConfig> {
            override fun createFromParcel(source: Parcel): ZalleTraAlertConfig = ZalleTraAlertConfig(
                iconRes = if (source.readInt() == 0) null else source.readInt(),
                iconUrl = source.readString(),
                title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                message = source.readString()
            )
            // Required by the Parcelable.Creator contract; the array starts filled with nulls.
            override fun newArray(size: Int): Array<ZalleTraAlertConfig?> = arrayOfNulls(size)
        }
    }
}
