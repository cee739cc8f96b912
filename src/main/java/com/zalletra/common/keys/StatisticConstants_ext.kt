/*
 * Holds shared constants used across the app as intent extra keys, request codes, log tags,
 * analytics names and user-facing messages. Nothing here computes; values matter only where other
 * code reads them. ScannerViewActivity, for one, reads the caller name from
 * QR_CODE_CORRESPONDENT_FIELD, returns the text under QR_CODE with QR_CODE_CALLER, and finishes
 * with QR_CODE_RESULT_CODE. Because these are const vals, Kotlin inlines them at each use site, so
 * changing a value takes effect only where callers are recompiled.
 */
package com.zalletra.common.keys

import org.koin.standalone.KoinComponent

object StatisticConstants_ext : KoinComponent {

    const val OK = "OK"
    const val HAS_CLEAR_USER_AFTER_CHECKOUT = "has_clear_user_after_checkout"
    const val MEMBERSHIP_CARD_TAG = "membershipdebugtag"

    /**
     * These three request codes differ from each other and from QR_CODE_RESULT_CODE 101 and
     * CAMERA_PERMISSION_REQUEST_CODE 102.
     */
    const val CALL_PENDING_INTENT_REQUEST_CODE = 1200
    const val ACCEPT_CALL_PENDING_INTENT_REQUEST_CODE = 1251
    const val DECLINE_CALL_PENDING_INTENT_REQUEST_CODE = 1201
    const val MEMBERSHIP_CARD_AUTHURL = "membershipCard_authUrl"
    const val MEMBERSHIP_CARD_NAME = "membershipCard_name"
    const val MEMBERSHIP_CARD_EMAIL = "membershipCard_email"
    const val MEMBERSHIP_CARD_PASSWORD = "membershipCard_password"
    const val MEMBERSHIP_CARD_NO_CACHED_DATA_FOUND = "No cached data found for Membership card"
    const val MEMBERSHIP_CARD_LODING_FROM_CACHE =
        "Membership card credential was loaded from the cache. Trying to authenticate using the credential."
    const val MEMBERSHIP_CARD_LOOKING_FOR_CACHED_DATA =
        "Looking for 'membership card' credential in the cache"
    const val MEMBERSHIP_CARD_ERROR_WEBVIEW = "msg_error_membership_card"
    const val MEMBERSHIP_CARD_MEMBERSHIP_BUTTON_TEXT = "label_title_membership"
    const val MEMBERSHIP_CARD_DEFAULT_MEMBERSHIP_BUTTON_NAME = "membership_button"
    const val MEMBERSHIP_CARD_POPUP_TITLE = "label_title_membership"
    const val MEMBERSHIP_CARD_POPUP_INFO = "following_info"
    const val MEMBERSHIP_CARD_POPUP_LOGIN_BUTTON_TEXT = "label_login"
    const val MEMBERSHIP_CARD_NO_MEMBERSHIP = "label_wdaa_no_membership"

    const val DEEPLINK_CHOSEN_ENTITY = "deeplinkChosenEntity"
    /**
     * {code} is a path placeholder to be filled with a deeplink code.
     */
    const val DEEPLINK_ENDPOINT = "/deeplink/api/link/{code}"
    const val WHITE_SMOKE = "#f8f8f8"
    const val VOIPDOMAIN = "voipsipdomain"
    const val VOIPUSER = "voipsipuser"
    const val VOIPPASSWORD = "voipsippassword"
    const val DO_NOT_DISTURB_OPITON = "do_not_disturb_option"
    const val VOIPREQUIREDWIFI = "voipsiprequiredWifis"
    const val VOIPALLOWPREFIXES = "voipsipallowedPrefixes"
    const val VOIPTCPTRANSPORT = "voipsipSipTcpTransport"
    const val MEMBERSHIP_CARD_CONFIG_FOUND_MSG =
        "Membership CARD configuration found. Loading it from the setting"
    const val MEMBERSHIP_CARD_CONFIG_NOT_FOUND_MSG =
        "Membership CARD configuration not found. Load membership configuration with default values"
    const val MEMBERSHIP_CARD_LOAD_FROM_CACHE_ERROR_MSG =
        "Membership_card data was found but Authentication with those data fails. This is the error we received from the server:"
    const val MEMBERSHIP_CARD_LOADING_STATUS_BAR_LOGO_MSG =
        "The following Image is going to be shown on Membership statusBar="
    const val DELETE_IT_FROM_CACHE = "thisKeyShouldBeDeleted"
    const val MEMBERSHIP_CARD_CONTENT = "Membership card content =>"
    const val MEMBERSHIP_CARD_AUTHENTICATION_ERROR_MSG = "Username or Password is wrong!"
    const val LOADFROMNEWPIN = "loadFromNewPin"
    const val ISINCOMMINGCALLINITIATOR = "initforincommingcall"
    const val VOIPDEBUGTAG = "VoipTrack"
    const val RECEPTIONPBX = "voipreceptionPBX"
    const val CALLRECEPTION = "CallReception"
    const val CONNECTED = "CONNECTED"
    const val DISCONNECTED = "DISCONNECTED"
    const val CALLCONNECTED = "CallConnected"
    const val CALLACCEPTED = "CallAccepted"
    const val CALLDECLINED = "CallDeclined"
    const val RINGING = "Ringing"
    const val REMOTECONTACT = "RemoteContact"
    const val DOORLOCK_DEBUG_TAG = "doorlock_debug"
    const val kStatCheckinBGuest = "CHECKIN_BGUEST"
    const val kStatCheckinBGuestpopup = "CHECKIN_BGUEST_POPUP"
    const val kStatSetupDoorLock = "SETUP_DOOR_LOCK"
    const val kStatConfirmCheckinBGuestPopup = "CONFIRM_CHECKIN_BGUEST_POPUP"
    const val kStatOpenDoorDialog = "OPEN_DOOR_DIALOG"
    const val NUMBER_OF_TIMES_TO_TRY_CHECKINSTATUS = 6
    const val GREEN_COLOR_FOR_ENABLED = "#2ecc71"
    const val GREEN_COLOR_FOR_DISABLED = "#ff4545"
    const val ENABLED = "enabled"
    const val USERVOIPCHOICE = "userVoipChoice"
    const val kStatFullAd = "FULL_AD"
    const val kStatScreensaverAd = "SCREEN_SAVER_AD"
    const val kStatAdView = "AD_VIEW"
    const val kStatBill = "BILL"
    const val kStatFlight = "FLIGHT"
    const val kStatNews = "NEWS"
    const val kStatNewsDetails = "NEWS_DETAILS"
    const val kStatEntitiesByCityDetails = "ENTITIES_BY_CITY_DETAILS"
    const val kStatEntityDetail = "ENTITY_DETAIL"
    const val kStatRequestDetails = "REQUEST_DETAILS"
    const val kStatGuestAssistant = "GUEST_ASSISTANT"
    const val kStatNewChooseGroupMember = "NEW_CHOOSE_GROUP_MEMBER"
    const val kStatRadio = "RADIO"
    const val kStatProfile = "PROFILE"
    const val kStatTabActivity = "TABACTIVITY"
    const val kStatZalleTraDialogActivity = "ZALLETRA_DIALOG"


    const val FCM_DATA_KEY = "FCMDataKey"
    const val APPSHOMESCREEN = "appsHomeScreen"
    const val CURRENT_ENTITY_ID = "currentEntityID"
    const val USER = "User"
    const val START_FOREGROUND_NOTIFICATION_ID = 120
    const val REQUEST_LOAD_FIRST_TIME = "Load_requests_for_the_user"
    const val RESTAURANT_DEEPLINK_INVALID_SETTING =
        "Wrong setting for restaurant_deeplink. Make sure the format is correct for restaurant_deeplink."
    const val APPCACHEJSON = "APPCACHEJSON"
    const val APPCACHE = "APPCACHE"
    /**
     * Log tag for ScannerViewActivity's debug lines on the scan text and format.
     */
    const val HANDLER = "Handler"
    const val APPSTORAGE = "AppStorage"
    const val APPSTORAGE_ERROR = "Error in touching App-Storage"
    const val USERTORAGE_ERROR = "Error in UserStorage"

    /**
     * Production and staging each pair an engine base URL with a QR content format whose {{CODE}}
     * segment equals CODE_PLACEHOLDER.
     */
    const val PROD_BGUEST_ENGINE_BASE_URL: String = "https://engine.lodging.example"
    const val PROD_QRCODE_CONTENT_FORMAT: String = "https://link.lodging.example/{{CODE}}"
    const val STAGING_BGUEST_ENGINE_BASE_URL: String = "https://staging-engine.lodging.example"
    const val STAGING_QRCODE_CONTENT_FORMAT: String =
        "https://staging-link.lodging.example/{{CODE}}"
    const val QR_CODE_SCANNED_MESSAGE = "QR-Code Scanned!"
    const val APP_ACTION_REINSTALL = "reinstall"
    const val APP_ACTION_NONE = "none"


    const val UNKNOWN_ERROR = "Unknown Error"
    /**
     * Log tag that ScannerViewActivity uses for camera-stop failures and scan-handling stack
     * traces.
     */
    const val ERROR = "Error"
    const val CUSTOM_LABEL_USER = "custome_label_user"
    const val CUSTOM_LABEL_CHECKOUT_STATUS = "hasRead"
    const val GENERAL = "GENERAL"
    const val LAST_REGISTERED_USER = "last_registered_user"

    const val PHONETYPE = "PhoneType"

    /**
     * QR CODE
     */

    const val QR_API_ERROR_MESSAGE = "Connection error!"
    const val QR_CODE_INVALID = "Error in reading table QR Code. Please try again."
    const val QR_CODE_WRONG_ENTITY_MESSAGE = "Wrong Restaurant!"
    const val QR_INVALID_MESSAGE = "Code is not valid!"
    /**
     * Shown as a long toast when ScannerViewActivity fails while handling a scan.
     */
    const val QR_ERROR_MESSAGE = "QR-code is not valid!"
    const val QR_WAITING_MESSAGE = "Loading..."
    /**
     * One capture group of at least one uppercase ASCII letter or digit; ABC123 matches whole,
     * while a search in abc123 finds only 123.
     */
    const val CODE_REGEX = "([A-Z0-9]+)"
    const val CODE_PLACEHOLDER = "{{CODE}}"
    const val CODE = "code"
    /**
     * Extra key under which ScannerViewActivity returns the scanned text, or a blank value on
     * cancel.
     */
    const val QR_CODE = "QRCode"
    /**
     * Extra key that echoes the caller name back with a successful scan.
     */
    const val QR_CODE_CALLER = "callerName"
    /**
     * Extra key the starting intent uses to pass the caller name into ScannerViewActivity.
     */
    const val QR_CODE_CORRESPONDENT_FIELD = "Variable_To_Track"
    /**
     * Result code that ScannerViewActivity sets only on a successful scan; cancels use RESULT_OK.
     */
    const val QR_CODE_RESULT_CODE: Int = 101
    /**
     * CAMERA
     */
    const val CAMERA_PERMISSION_DENIED_MESSAGE = "Camera permission is needed for QR code scanning"
    const val CAMERA_PERMISSION_GRANTED_MESSAGE = "Camera permission was granted"
    const val CAMERA_PERMISSION_REQUEST_CODE = 102


    /**
     * Logged under ScannerViewActivity.TAG right after a successful scan calls finish.
     */
    const val STOP_CAMERA = "************** Stop Camera **************"

    const val KEYPAD = "KeyPad"

    const val SIP = "sip"
    const val TABLE = "table"
    const val TABLE_NUMBER = "Table_Number"
    const val ROOM_NUMBER = "room"
    const val EMAIL = "email"
    const val PHONE = "phone"
    const val NAME = "name"


    const val PHONEFROMPUSH = "PhoneFromPush"

}
