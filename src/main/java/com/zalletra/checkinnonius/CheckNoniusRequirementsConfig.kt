package com.zalletra.checkinnonius

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Config for the requirements popup.
 * @param iconRes icon resource id
 * @param iconUrl icon url
 * @param title optional title to display in the requirements popup
 */
@Parcelize
data class CheckNoniusRequirementsConfig(
    val iconRes: Int? = null,
    val iconUrl: String? = null,
    val title: CharSequence? = null
) : Parcelable
