/*
 * Carries an optional dialog icon through an intent as a hand-written Parcelable: a presence flag,
 * then the value when present.
 */
package com.zalletra.membership

import android.os.Parcel
import android.os.Parcelable

data class AuthenticationDialogConfig(

    val icon: Int? = null

): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With an icon set, let writes 1 before the outer call writes the icon, so 5 gives [1, 5];
        // null writes only [0].
        parcel.writeInt(
            this.icon?.let {
                parcel.writeInt(1)
                icon
            } ?: 0
        )
    }

    companion object CREATOR : Parcelable.Creator<AuthenticationDialogConfig> {
        override fun createFromParcel(parcel: Parcel): AuthenticationDialogConfig {
            // The flag is read first and the value only when the flag is nonzero, matching
            // writeToParcel's order.
            return AuthenticationDialogConfig(if (parcel.readInt()==0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<AuthenticationDialogConfig?> {
            return arrayOfNulls(size)
        }
    }

}
