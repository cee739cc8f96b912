/*
 * Builds a flat string-to-string map of request parameters for registering, updating and removing
 * a push token. The private constructor means builders come only from the companion factories.
 * Each builder starts with the action text as a key mapped to "true", then adds the device
 * identifier from Koin-injected Settings. After that, chained adders write into the same map and
 * return the builder. Ids that are absent or out of range are not dropped but stored as the text
 * "null".
 */
package com.zalletra.guestassistant.api1

import com.zalletra.guestassistant.Settings
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ParamBuilder private constructor(action: String) : KoinComponent {

    /**
     * Keys are unique, so a second write under the same key replaces the first value.
     */
    private val paramMap : MutableMap<String,String> = mutableMapOf(action to "true")
    var body : Any? = null
    /**
     * Refers to the same map object as paramMap, so it shows every later addition but offers no
     * mutators.
     */
    val params : Map<String,String> = paramMap
    private val settings: Settings by inject()

    /**
     * Runs during construction, so Koin must already be able to supply Settings when any factory
     * is called.
     */
    init { addParamInternal("deviceidentifier", settings.deviceId) }

    fun addParamInternal(param: String, value: String?): ParamBuilder {
        // A null value is stored as the four-letter string "null", so the key is always present.
        paramMap[param] = value ?: "null"
        return this
    }

    fun addParam(param: String, value: String?): ParamBuilder {
        return addParamInternal(param, value)
    }

    fun addParam(param: String, value: Long): ParamBuilder {
        // Negative values such as -1 become "null", while 0 is kept as "0".
        return addParamInternal(param, if (value >= 0L) value.toString() else null )
    }

    fun addUserId(serverId: Long?): ParamBuilder {
        // Stricter than the other id adders: null, 0 or any negative value gives "null", while 42
        // gives "42".
        return addParamInternal(USER_ID, serverId?.takeIf {it > 0 }?.toString())
    }
    fun addAppId(id: Long): ParamBuilder {
        return addParamInternal(APP_ID, if (id >= 0L) id.toString() else null)
    }
    fun addAccommodationId(entityId: Long): ParamBuilder {
        return addParamInternal(ACCOMMODATION_ID, if (entityId >= 0L) entityId.toString() else null)
        }

    fun addLanguage(lang : String?) : ParamBuilder {
        // Stores one code under both language keys; a null lang leaves the map unchanged and
        // returns the same builder.
        return lang?.let {
            addParamInternal(LANGUAGE,it)
            addParamInternal(OTHER_LANGUAGE,it)
        } ?: this
    }

    fun addToken(token : String) : ParamBuilder {
        return addParamInternal(TOKEN,token)
    }

    fun addTokenId(tokenId : String) : ParamBuilder {
        return addParamInternal(TOKEN_ID,tokenId)
    }

    companion object {

        val TAG = ParamBuilder::class.java.simpleName

        const val TOKEN = "token"
        const val C_ID = "customerId"
        const val APP_ID = "applicationId"
        const val ACCOMMODATION_ID = "accommodationId"
        const val LANGUAGE = "language"
        const val OTHER_LANGUAGE = "selectedlanguagecode"
        const val TOKEN_ID = "tokenid"
        const val USER_ID = "userId"
        private const val REGISTER_TOKEN = "operatingsystem=android;registertoken"
        private const val UNREGISTER_TOKEN = "removetoken"

        fun registerPushToken(
            token: String,
            userId: Long,
            lang: String?,
            appId: Long,
            entityId: Long
        ): ParamBuilder {
            return ParamBuilder(REGISTER_TOKEN)
                .addAppId(appId)
                .addToken(token)
                .addAccommodationId(entityId)
                .addUserId(userId)
                .addLanguage(lang)
        }

        fun updatePushToken(
            id: String,
            token: String,
            userId: Long,
            lang: String?,
            appId: Long,
            entityId: Long
        ): ParamBuilder {
            // Uses the same action key as registration, so the added token id is the only key that
            // sets this apart.
            return ParamBuilder(REGISTER_TOKEN)
                .addTokenId(id)
                .addAppId(appId)
                .addToken(token)
                .addAccommodationId(entityId)
                .addUserId(userId)
                .addLanguage(lang)
        }

        fun unregisterPushToken(tokenId: String, appId: Long): ParamBuilder {
            // Sends only the action, device id, app id and token id, with no user, language or
            // accommodation keys.
            return ParamBuilder(UNREGISTER_TOKEN)
                .addAppId(appId)
                .addTokenId(tokenId)
        }
    }
}
