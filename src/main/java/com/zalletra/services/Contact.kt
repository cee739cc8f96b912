/*
 * Holds one contact record, stored in ORMLite and filled by Gson from JSON, then normalized and
 * turned into values for display and launching. afterDeserialization reads the transient
 * contactType, sets type, refCode and multimedia from it, and rewrites contact into a canonical
 * form. It then clears contactType, so any later call does nothing. The url, location and
 * cleanedContact getters all branch on type and contact to build a launchable URI, coordinates or
 * display text. So they only give typed results after that conversion has run.
 */
package com.zalletra.services

import android.webkit.URLUtil
import com.renleren.common.utils.JSONDeserializable
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.uris.Coordinates
import com.renleren.common.utils.uris.Instagram
import com.renleren.common.utils.uris.Skype
import com.renleren.common.utils.uris.Twitter
import com.google.gson.annotations.SerializedName
import com.zalletra.guest.GuestHelper
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import java.net.URI
import java.net.URISyntaxException
import pt.beware.RouteCore.RCLocation
import pt.beware.common.Localization

@DatabaseTable(tableName = "contact")
class Contact
constructor(
        @DatabaseField(id = true)
        var id: Int = 0,

        @DatabaseField
        internal var contact: String? = null,

        @DatabaseField(foreign = true)
        @Transient
        var entity: Entity? = null,

        @DatabaseField
        var multimedia: String? = null,

        @DatabaseField
        var type: Contact.Type? = null,

        @DatabaseField
        var refCode: String? = null,

        @DatabaseField @SerializedName("description")
        var descriptionCode: String? = null
) : BaseDaoEnabled<Contact, Int>(), JSONDeserializable {

    // Has no database column and is read only by afterDeserialization, which nulls it so the
    // conversion runs at most once per object.
    private var contactType: ContactType? = null

    val url: String?
        get() {
            contact ?: return null
            // Branches are tried in order, so explicit types win over the generic URL checks; for
            // example, a Phone "+351 21 000" becomes "tel:+35121000".
            return when {
                contact.isNullOrBlank() -> null
                // The current entity's name labels the coordinates; the !! throws if
                // EntityRepository returns no entity.
                type == Contact.Type.Coordinates -> Coordinates.urlForCoordinates(EntityRepository.getEntity()!!.name, contact)
                type == Contact.Type.Email -> contact?.let { "mailto:" + it.trim() }
                type == Contact.Type.Phone -> contact?.let { "tel:" + it.replace("\\s*".toRegex(), "") }
                type == Contact.Type.PbxOther -> GuestHelper.get().urlForPbxTel(contact, isReception = false)
                type == Contact.Type.PbxReception -> GuestHelper.get().urlForPbxTel(contact, isReception = true)
                URLUtil.isNetworkUrl(contact) -> contact
                // SKYPE values that are not http or https URLs are returned unchanged instead of
                // being prefixed below.
                refCode == "SKYPE" -> contact
                else -> try {
                    URI("http://$contact").toString()
                } catch (e: URISyntaxException) {
                    Log.v(TAG, "Not an URL: $contact")
                    null
                }
            }
        }

    // "38.7,-9.1" gives RCLocation(38.7, -9.1); any split count other than two gives null, and a
    // non-numeric part makes parseDouble throw.
    val location: RCLocation? get() = if (type != Contact.Type.Coordinates) null else contact?.split(",")?.map(java.lang.Double::parseDouble)?.let { if (it.size != 2) null else RCLocation(it[0], it[1]) }

    // JvmName exposes this display form to Java as getContact; Social and Review URLs are
    // shortened through UrlUtils, other types pass through raw.
    @get:JvmName("getContact")
    val cleanedContact: String? get() = if (type == Contact.Type.Social || type == Contact.Type.Review) UrlUtils.simplifyUrlForDisplay(contact) else contact

    override fun toString() = "Entity.Contact(" + this.cleanedContact + ", " + type + ")"

    val description: String? get() = Localization.tOrNull(descriptionCode)

    override fun afterDeserialization() {
        val contactType = this.contactType ?: return
        this.contactType = null
        multimedia = contactType.multimedia
        // Whitespace-only input such as "  " becomes null, so the text-matching branches below
        // fall through for it.
        contact = contact?.trim()?.takeIf(String::isNotEmpty)
        refCode = contactType.refCode

        type = when {
            // Review
            contactType.isReview -> Contact.Type.Review

            // Address
            contactType.isAddress -> Contact.Type.Address

            // Social
            contactType.isSocial -> {
                // Only handles that do not already start with "http" are expanded; "ISTAGRAM" is
                // accepted too, and refCode is normalized to "INSTAGRAM".
                if (contact?.startsWith("http") != true) {
                    when (refCode) {
                        "INSTAGRAM", "ISTAGRAM" -> {
                            contact = Instagram.getUserUrl(contact)
                            refCode = "INSTAGRAM"
                        }
                        "TWITTER" -> contact = Twitter.getUserUrl(contact)
                        "SKYPE" -> contact = contact?.let { Skype.getUserUri(it, "call") }
                    }
                }
                Contact.Type.Social
            }

            // Coordinates
            contactType.isCoordinates -> {
                // The source uses ',' as the decimal mark and '||' between the two numbers:
                // "38,7||-9,1" becomes "38.7,-9.1", the form location parses.
                contact = contact?.replace(",", ".")?.replace("||", ",")
                Contact.Type.Coordinates
            }

            // Explicit refCodes are checked before any guessing from the contact text below.
            contactType.refCode == "BookingMail" -> Contact.Type.BookingMail

            contactType.refCode == "SITE" -> Contact.Type.Site

            contactType.refCode == "EMAIL" -> Contact.Type.Email

            contactType.refCode == "PbxReception" -> Contact.Type.PbxReception

            contactType.refCode == "PbxOther" -> Contact.Type.PbxOther

            contact?.startsWith("PBXR:") == true -> {
                // Drops the 5-character prefix: "PBXR:200" is stored as "200" with type
                // PbxReception.
                contact = contact?.drop(5)
                Contact.Type.PbxReception
            }

            contact?.startsWith("PBX:") == true -> {
                contact = contact?.drop(4)
                Contact.Type.PbxOther
            }

            contactType.refCode == "TELEPHONE" -> Contact.Type.Phone

            contact?.matches("[^@]*@[^@]+\\.[^@]+".toRegex()) == true -> Contact.Type.Email

            contact?.matches("[0-9 .()+]+".toRegex()) == true -> Contact.Type.Phone

            else -> {
                // Unmatched kinds become Other, which url then treats as a possible web address.
                Log.w(TAG, "Contact type " + contactType.refCode + " isn't being handled!")
                Contact.Type.Other
            }
        }
    }

    enum class Type {
        Social, Address, Coordinates, Email, Phone, Review, Other, Site, BookingMail, PbxReception, PbxOther
    }

    /**
     * ContactTypes
     */

    internal class ContactType {
        internal var nameCode: String? = null
        internal var isSocial = false
        internal var isAddress = false
        internal var isCoordinates = false
        internal var isReview = false
        internal var multimedia: String? = null
        internal var refCode: String? = null
    }

    companion object {
        private val TAG = Contact::class.java.simpleName
    }
}

typealias Contacts = ArrayList<Contact>
