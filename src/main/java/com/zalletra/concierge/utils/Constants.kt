/*
 * Holds shared key strings, file names, date patterns and a few numeric settings as compile-time
 * constants, so every caller uses one spelling of each value. Because const vals are inlined where
 * they are used, changing a value means recompiling every caller.
 */
package com.zalletra.concierge.utils

object Constants {

    const val CURRENT_SELECTED_LOCATION = "current_selected_location"
    const val CONCIERGE_STATE = "Concierge_State"
    const val IS_NEARBY = "is_nearby"
    const val IS_PARTNER = "is_partner"
    /**
     * APP_ID and APP_ID_2 hold different strings, so they are separate keys and cannot be swapped
     * for each other.
     */
    const val APP_ID = "app_id"
    const val AREA_ID = "area_id"
    const val APP_ID_2 = "AppID"
    const val CONTENT_ID = "content_id"
    const val CONTENT_NAME = "content_name"
    /**
     * 60000 milliseconds, which is one minute.
     */
    const val REPEAT_TIME_SERVICE_MILLIS = 60000L
    const val BASE_MULTIMEDIA_URL = "base_multimedia_url"
    const val MESSAGES_LIMIT = 20
    const val DATE_ONLY_PATTERN = "yyyy-MM-dd"
    /**
     * Has a literal T between date and time and millisecond precision, but no zone offset, so the
     * time zone has to come from elsewhere.
     */
    const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    const val PARCELABLE = "parcel"
    const val ROOM_NUMBER = "room_number"
    const val UUID = "uuid"
    const val DELETE_DATA = "delete_data"
    const val MANDATORY = "mandatory"
    const val SELECTION = "selection"
    const val SIMPLE = "simple"
    const val TEXT = "txt"
    const val SKIP = "skip"
    const val ENTITY = "entity"
    /**
     * The stored text is welcome_msg_set, not the constant's name, so any data saved under this
     * key depends on that exact string.
     */
    const val POPULATED = "welcome_msg_set"
    /**
     * The values use the spelling has_choose while the names say CHOSEN and CHOSE, so correcting
     * the text would change the key.
     */
    const val HAS_CHOSEN_LOCATION = "has_choose_location"
    const val HAS_CHOSE_ENTITY = "has_choose_entity"
    const val HAS_CHOSE_MEMBER = "has_chose_member"
    const val HAS_LOCAL_EXPERT = "has_local_expert"
    const val MOBILE_APP_ID = "mobile_app_id"
    const val TRIP_PROFILE_ID = "trip_profile_id"
    const val HasDynamicLink = "hasDynamicLink"
    const val ViewId = "viewId"
    const val SELECTED_CATEGORY = "selected_category"
    const val SELECTED_LOCATION_MENU_POS = "selected_location_menu_pos"
    const val SELECTED_CATEGORY_EVENTS = "selected_category_events"
    /**
     * The value is VIEW_ID in capitals, so it is distinct from ViewId, whose value is viewId.
     */
    const val SCREEN_VIEW_ID = "VIEW_ID"
    const val SCREEN_ID = "SCREEN_ID"
    const val GROUP_FG_COLOR = "GROUP_FG_COLOR"
    const val GROUP_BG_COLOR = "GROUP_BG_COLOR"
    const val GROUP_LOGO = "GROUP_LOGO"
    const val GROUP_MULTIMEDIA = "GROUP_MULTIMEDIA"
    const val URL = "url"
    const val SPLASHSCREEN_IMAGE_FN = "splashscreen_image.png"
    const val BLURRED_CITY_IMAGE_KEY = "blurred_city_image"
    const val CUSTOM_SCREEN = "CUSTOM_SCREEN"


    const val CONTENT_TYPE = "content_type"
    const val CONTENT_LEVELS = "content_levels"
    const val ORIGINAL_APP_ID = "original_app_id"
    const val ORIGINAL_ENTITY_ID = "original_entity_id"
    const val TIMEZONE_NAME = "timezone_name"

    const val DOWNLOAD_ALL = "download_all"
}
