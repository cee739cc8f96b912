/*
 * Sets up request and booking buttons by choosing whether they are shown, what text they carry and
 * which intent a tap starts. Request types are looked up by id in ConfigurationManager's
 * configuration. Text comes from the request type or falls back to a localized label. A tap logs
 * an analytics event and then starts an intent built ahead of time. That intent is either a
 * browser view of the request URL or one produced by RequestsFormFragment.Builder. Companion
 * helpers handle small BookIcon buttons and the styling shared by both button kinds.
 */
package com.zalletra.requests

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.widget.Button

import androidx.core.content.res.ResourcesCompat

import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.guestassistant.requests.RequestContentType
import com.zalletra.places.BookIcon
import com.zalletra.screens.model.ViewContent
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRequest
import com.zalletra.services.RequestType

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Route
import pt.beware.common.Localization

class BookingUiHelper(private val context: Context) {

    /**
     * Prefers the type's requestButtonText; a null type or null text falls back to the localized
     * "Book Now" label.
     */
    private fun getButtonTitle(requestType: RequestType?): String {
        return requestType?.requestButtonText ?: Localization.tf(
            "Label_wdaa_booking",
            "Book Now"
        )
    }

    /**
     * Tries the type's name first, then its button text, then the same localized fallback.
     */
    private fun getTitle(requestType: RequestType?): String {
        return requestType?.name ?: (requestType?.requestButtonText ?: Localization.tf(
            "Label_wdaa_booking",
            "Book Now"
        ))
    }

    fun initBookingButtonRect(bookingBtn: Button, request: EntityRequest, source: String) {

        val requestType = request.requestType
        val requestURL = request.requestURL

        // && binds tighter than ||, so a missing request type hides the button even when a URL
        // exists. An existing type is hidden only when it is not implemented and the URL is null
        // or blank.
        if (requestType == null || !requestType.isImplemented && (requestURL.isNullOrBlank())) {
            bookingBtn.visibility = View.GONE
            return
        }

        val buttonTitle: String = getButtonTitle(requestType)
        // This path sends no content type or name, and a content id of 0, which the builder
        // receives as 0L.
        val contentType: RequestContentType? = null
        val contentId: Int? = 0
        val contentName: String? = null

        // Example: type id 7, English name Spa and source home give "REQUEST:7:Spa (home)".
        val analyticsLabel = "REQUEST:" + request.requestTypeId + ':' + request.requestType?.nameEN + " (" + source + ')'

        val title = getTitle(requestType)

        val newIntent = getRequestIntent(
            requestType,
            title,
            analyticsLabel,
            requestURL,
            contentType,
            contentId,
            contentName
        )
        // Passing false gives the flat, non-rounded style in styleButton.
        setupButton(bookingBtn, buttonTitle, newIntent, false, analyticsLabel)
    }

    fun initBookingButton(bookingBtn: Button, requestable: Requestable, label: String) {
        if (!requestable.isRequestable) {
            bookingBtn.visibility = View.GONE
            return
        }

        val requestType = getRequestType(requestable.requestTypeId)

        val buttonTitle = getButtonTitle(requestType)

        val title = getTitle(requestType)

        val requestURL = requestable.requestURL
        val intent: Intent
        if (!requestURL.isNullOrBlank()) {
            intent = if (requestable.openInBrowser) {
                val finalUrl =
                    if (URLUtil.isNetworkUrl(requestable.requestURL)) requestable.requestURL else "http://" + requestable.requestURL
                Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl.trim()))
            } else {
                // Otherwise the request form opens and carries the URL together with the content
                // details.
                getRequestIntent(requestType, requestable, title, label)
            }
            setupButton(bookingBtn, buttonTitle, intent, true, label)
            return

        } else if (requestType != null && requestType.isImplemented) {
            // Without a URL, only an implemented request type gets a form intent.
            intent = getRequestIntent(requestType, requestable, title, label)
            setupButton(bookingBtn, buttonTitle, intent, true, label)
            return
        }
        // Reached when there is no URL and the type is missing or not implemented.
        bookingBtn.visibility = View.GONE
    }

    private fun setupButton(
        bookingBtn: Button,
        title: String,
        intent: Intent,
        rounded: Boolean,
        label: String
    ) {
        // The intent is built once at setup and reused on every tap; the analytics event is sent
        // before the activity starts.
        bookingBtn.setOnClickListener {
            StatisticConstants.analytics.event(
                "REQUESTS_MARKETPLACE",
                "REQUEST_BUTTON_PRESSED",
                label
            )
            context.startActivity(intent)
        }
        bookingBtn.text = title
        bookingBtn.visibility = View.VISIBLE
        styleButton(bookingBtn, rounded)
    }

    private fun getRequestIntent(
        requestType: RequestType?,
        requestable: Requestable,
        title: String,
        label: String
    ): Intent {
        // The content type follows the runtime class of the requestable.
        val contentType = getRequestContentType(requestable)
        val contentId = requestable.requestContentId
        return getRequestIntent(
            requestType, title, label,
            requestable.requestURL, contentType, contentId,
            requestable.name
        )
    }

    private fun getRequestContentType(requestable: Requestable): RequestContentType? {
        return when (requestable) {
            is Event -> RequestContentType.EVENT
            is Route -> RequestContentType.COLLECTION
            is Point -> RequestContentType.PLACE
            is ViewContent -> RequestContentType.GENERIC
            else -> {
                // An unsupported class logs a warning with an exception, which is not thrown, and
                // the form is then built without a content type.
                Log.w(TAG, RuntimeException(String.format("Class %s not supported as a Request Content Type", requestable.javaClass.simpleName)));
                null
            }
        }
    }

    private fun getRequestIntent(
        requestType: RequestType?,
        title: String, label: String, requestURL: String?,
        contentType: RequestContentType?, contentId: Int?, contentName: String?
    ): Intent {
        // At least one of the request type or the URL must be present to build a form intent.
        if (requestType == null && requestURL == null)
            throw IllegalStateException("Both request type and request url are null!")

        // Fills the builder's properties inside with and returns the result of newIntent(context);
        // the Int content id is widened to Long.
        return with(RequestsFormFragment.Builder()) {
            analyticsLabel = label
            requestTypeId = requestType?.id
            this.contentId = contentId?.toLong()
            this.contentName = contentName
            this.requestURL = requestURL
            this.contentType = contentType
            this.title = title
            newIntent(context)}
    }

    companion object {
        private val TAG = BookingUiHelper::class.java.simpleName

        /**
         * Small buttons fall back to the shorter "Book" label rather than "Book Now".
         */
        @JvmStatic
        fun getSmallButtonTitle(requestable: Requestable) : String {
            val requestTypeId = requestable.requestTypeId
            val requestType = getRequestType(requestTypeId)
            return getSmallButtonTitle(requestType)
        }
        private fun getSmallButtonTitle(requestType: RequestType?) : String {
                return requestType?.requestButtonText ?: Localization.tf(
                    "Label_wdaa_request_book",
                    "Book"
                )
        }

        @JvmStatic
        fun initBookingButton(bookingBtn: BookIcon, requestable: Requestable) {
            val requestTypeId = requestable.requestTypeId
            initBookingButton(bookingBtn, requestTypeId)
        }

        /**
         * The BookIcon is shown whenever the type resolves, whatever its isImplemented flag, and
         * any request URL is not considered.
         */
        fun initBookingButton(bookingBtn: BookIcon, requestTypeId: Int) {
            val requestType = getRequestType(requestTypeId)

            if (requestType != null) {
                bookingBtn.visibility = View.VISIBLE
                val smallButtonTitle = getSmallButtonTitle(requestType)
                bookingBtn.setText(smallButtonTitle)
            } else {
                bookingBtn.visibility = View.GONE
            }
        }

        private fun getRequestType(requestTypeId: Int?): RequestType? {
            // A null, zero or negative id returns null without reading the configuration. A
            // positive id needs a loaded configuration, or !! throws NullPointerException.
            if (requestTypeId != null && requestTypeId > 0) {
                val configuration = ConfigurationManager.getConfiguration()!!
                return configuration.getRequestTypeById(requestTypeId)
            }
            return null
        }

        /**
         * Sets all caps and the regular font. Rounded buttons take the theme's colors over white;
         * otherwise an MSDrawable background with normal and pressed colors is set, plus a
         * contrasting text color.
         */
        fun styleButton(
            bookingBtn: Button,
            rounded: Boolean
        ) {
            bookingBtn.isAllCaps = true
            val textView = bookingBtn
            textView.typeface = ResourcesCompat.getFont(textView.context, R.font.opensansregular)
            if (rounded) {
                BaseApp.theme().setColorsOnButtonOverWhite(textView)
            } else {
                MSDrawable().normalColor(BaseApp.theme().colorOverWhite()).pressedColor().asBackground(bookingBtn);
                bookingBtn.setTextColor(BaseApp.theme().colorOverColorOverWhite())
            }
        }
    }
}
