/*
 * Holds one item of view content that can be requested, stored in a Parcel or serialized. Its
 * getters expose the private fields through the Requestable and Content interfaces, and
 * isRequestable passes the whole object to Utils for the check. After JSON loading,
 * afterDeserialization trims the URL and icon fields in place. For parceling, the Parcel
 * constructor must read the fields in the same order that writeToParcel writes them, and CREATOR
 * connects the two.
 */
package com.zalletra.screens.model

import android.os.Parcel
import android.os.Parcelable
import com.renleren.common.utils.JSONDeserializable
import java.io.Serializable
import pt.beware.RouteCore.Content
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Utils

data class ViewContent(

        val id: Int = 0,
        private val viewId: Int = 0,
        private val isMainContent: Boolean = false,

        var url: String? = null,
        private val requestTypeId: Int = 0,
        private var requestURL: String? = null,

        private var openInBrowser: Boolean = false,
        private val displayOrder: Int = 0,
        private val timeChange: String? = null,
        val title: String? = null,
        private val titleEn: String? = null,
        private val description: String? = null,
        val images: ArrayList<String>? = null,
        var icon: String? = null

) : Requestable, Parcelable, Content, Serializable, JSONDeserializable {

    /**
     * Runs after the deserializer has set the fields: ' abc ' becomes 'abc' and a blank '   '
     * becomes null, while title and description keep their spacing.
     */
    override fun afterDeserialization() {
        // Trimmed values, with blank ones turned into null
        requestURL = requestURL?.trim()?.takeIf { it.isNotEmpty() }
        url = url?.trim()?.takeIf { it.isNotEmpty() }
        icon = icon?.trim()?.takeIf { it.isNotEmpty() }
    }

    override fun getName(): String? = title
    /**
     * Falls back to title only when titleEn is null, so an empty titleEn is returned as it is.
     */
    val nameEn: String? get() = titleEn ?: title

    override fun getDescription(): String? = description

    override fun getRequestTypeId(): Int = requestTypeId

    override fun getRequestContentId(): Int? = id

    override fun getRequestURL(): String? = requestURL

    override fun getOpenInBrowser(): Boolean = openInBrowser

    /**
     * Delegates to Utils with this object, so the answer depends on the getters above.
     */
    override fun isRequestable(): Boolean = Utils.isRequestable(this)


    /**
     * Reads the fields in exactly the order writeToParcel writes them, and any mismatch shifts
     * every later value. For the boolean fields, only an int of 1 gives true.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            1 == source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            1 == source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createStringArrayList(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(viewId)
        dest.writeInt((if (isMainContent) 1 else 0))
        dest.writeString(url)
        dest.writeInt(requestTypeId)
        dest.writeString(requestURL)
        dest.writeInt((if (openInBrowser) 1 else 0))
        dest.writeInt(displayOrder)
        dest.writeString(timeChange)
        dest.writeString(title)
        dest.writeString(titleEn)
        dest.writeString(description)
        dest.writeStringList(images)
        dest.writeString(icon)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for the creator
         * of a Parcelable class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ViewContent> = object : Parcelable.Creator<ViewContent> {
            override fun createFromParcel(source: Parcel): ViewContent = ViewContent(source)
            override fun newArray(size: Int): Array<ViewContent?> = arrayOfNulls(size)
        }
    }
}
