package com.zalletra.requests

/**
 * A request from the guest to the hotel made with the likes of [RequestsFormFragment]
 */
sealed class SpecialRequest(val formType: RequestsFormFragment.FormType, val mayRequireWiFi: Boolean = false) {

    companion object {
        /**
         * Determines if the given [requestURL] is of a special known type.
         */
        fun check(requestURL: String?): SpecialRequest? {
            // A null URL gives null, the same result as an unrecognised one.
            if (requestURL == null) {
                return null
            }

            // matchEntire needs the whole string to be exactly three non-empty, semicolon-free
            // fields, e.g. "uniworld-gift:p1;9.99;o2" gives product "p1", price "9.99", outlet
            // "o2".
            val giftShopUrl = UNIWORLD_GIFT_TAG.matchEntire(requestURL)
            return if (giftShopUrl == null) {
                if (requestURL.startsWith(UNIWORLD_TAG)) {
                    // Everything after "uniworld:" becomes the excursion ID, even if empty.
                    UniworldExcursion(requestURL.removePrefix(UNIWORLD_TAG))
                } else {
                    null
                }
            } else {
                val (productId, price, outletId) = giftShopUrl.destructured
                UniworldGiftShop(productId, price, outletId)
            }
        }

        private const val UNIWORLD_TAG = "uniworld:"
        /**
         * The getter builds a new Regex on every access.
         */
        private val UNIWORLD_GIFT_TAG get() = Regex("uniworld-gift:([^;]+);([^;]+);([^;]+)")
    }

    /**
     * Represents an excursion special request.
     * @property excursion the excursion ID of the request
     */
    data class UniworldExcursion(val excursion: String): SpecialRequest(RequestsFormFragment.FormType.UNIWORLD, true)

    /**
     * Represents a gift shop special request.
     * @property productId the gift's ID
     * @property price the gift's price as a string
     * @property outletId the gift shop's ID
     */
    data class UniworldGiftShop(
            val productId: String,
            val price: String,
            val outletId: String) : SpecialRequest(RequestsFormFragment.FormType.UNIWORLD_GIFT, true)

}
