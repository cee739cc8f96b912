/*
 * Shows the request form for one request type and sends the request. The Builder's arguments give
 * the request type, and a SpecialRequest found from the URL takes precedence over the type id.
 * onViewCreated builds the Form from the current user on the io thread, and showForm lays it out
 * with FormToViewsGP. Each valid submit sets the button to loading and runs submitWithUI. That may
 * first look up the Uniworld account and book or order, then records the request through the
 * repository. Success shows a toast and finishes the activity; failure resets the button and shows
 * an alert. Every subscription is held in disposables, which is cleared when the view is
 * destroyed.
 */
package com.zalletra.requests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.common.showRequestFailedAlert
import com.zalletra.forms.ButtonState
import com.zalletra.forms.Form
import com.zalletra.guestassistant.requests.Request
import com.zalletra.guestassistant.requests.RequestContent
import com.zalletra.guestassistant.requests.RequestContentType
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.requests.UniworldRequest
import com.zalletra.guestassistant.requests.makeRequest
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.requests.newRequests.AccountIdResponse
import com.zalletra.requests.newRequests.BookExcursionErrorTooManyPeople
import com.zalletra.requests.newRequests.ExcursionError
import com.zalletra.requests.newRequests.Filter
import com.zalletra.requests.newRequests.Participants
import com.zalletra.requests.newRequests.UniworldApi
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeParseException
import kotlin.math.roundToInt

/**
 * The request form for one request type: builds the form (RequestFormBuilder) for the user, lays
 * it out (FormToViewsGP) and, on a valid submit, sends the request through the requests
 * repository. Uniworld excursions are booked, and Uniworld gifts ordered, before the request is
 * recorded.
 */
class RequestsFormFragment : Fragment() {

    /**
     * The forms RequestFormBuilder.createForm knows, by position: a request type id picks the
     * entry at the same position (see [fromRequestTypeId]).
     */
    enum class FormType {
        /**
         * Each request type id is this entry's ordinal, e.g. id 0 is INTERNAL_USER_PROFILE and id
         * 3 is ROOM_DATE. Inserting or reordering entries shifts every later id.
         */
        INTERNAL_USER_PROFILE,
        INTERNAL_USER_PROFILE_ROOM,
        PERSONS_PERIOD,
        ROOM_DATE,
        ROOM_DATE_PERSONS,
        ROOM_DATE_HOUR,
        ROOM_DATE_PERSONS_HOUR,
        ROOM_FLIGHT,
        ROOM_DATE_HOUR_ONLY,
        ACTIVITY,
        CIVIL_ID,
        WEB,
        ROOM_DESCRIPTION,
        NAME_ROOM_DESCRIPTION,
        LUGGAGE,
        DELIVERY,
        CAR_RENTAL,
        APARTMENT_BOOKING,
        APARTMENT_BOOKING_2,
        MESSAGE,
        DATE_MESSAGE,
        PROPERTY_APARTMENT,
        TRANSFER_DETAILS,
        APARTMENT_DESCRIPTION,
        GUEST_DETAILS,
        LUNCH_DINNER,
        BREAKFAST_PREFERENCES,
        TABLE_BOOKING,
        PRE_CHECKIN,
        REVIEW,
        PROMO_BOOKING,
        TRANSPORT,
        DATE_HOUR,
        DESCRIPTION,
        APARTMENT_DATE_HOUR_SPECIAL,
        APARTMENT_DATE_SPECIAL,
        APARTMENT_BREAKFAST,
        ROOM_PERSONS_ALLERGIES,
        PERSONS_DATE_HOUR,
        NAME_PHONE_DATE_HOUR_PERSONS,
        LUGGAGE_QUANTITY,
        QUANTITY,
        TABLE_ORDER,
        NAME_ROOM_QUANTITY,
        PICKUP_DROPOFF,
        SPECIAL_OCCASION,
        APARTMENT_DATE_HOUR,
        APARTMENT_DATE_HOUR_PERSONS,
        OBSERVATIONS,
        NAME_EMAIL_LANGUAGE,
        /**
         * Ordinal 50; UNIWORLD_GIFT is 51 and UNIWORLD_DATE is 52.
         */
        UNIWORLD,
        UNIWORLD_GIFT,
        UNIWORLD_DATE,
        PLATES,
        BREAKFAST_YOGURT,
        BREAKFAST_EGGS,
        BREAKFAST_BREAD,
        FOOD_RESTRICTIONS,
        HOUSEKEEPING,
        MAINTENANCE,
        /**
         * The last entry, at ordinal 60, so ids of 61 or more give null.
         */
        DATE_PERSONS;

        /**
         * getOrNull also gives null for a negative id.
         */
        companion object {
            /** The form of a request type; null for a missing id or one past the known forms. */
            fun fromRequestTypeId(requestTypeId: Int?): FormType? = requestTypeId?.let { values().getOrNull(it) }
        }
    }

    /**
     * What a request form shows, carried in the arguments of the fragment or the extras of
     * RequestFormActivity.
     */
    class Builder() {
        var requestTypeId: Int? = null
        var requestURL: String? = null
        var contentType: RequestContentType? = null
        var contentId: Long? = null
        var contentName: String? = null
        var title: String? = null
        var analyticsLabel: String? = null
        var analyticsSendOpen: Boolean = false

        constructor(bundle: Bundle) : this() {
            // containsKey keeps a missing id as null, because getInt would return 0, and 0 is a
            // valid form.
            requestTypeId = if (bundle.containsKey(KEY_TYPE_ID)) bundle.getInt(KEY_TYPE_ID) else null
            requestURL = bundle.getString(KEY_URL)
            // valueOf throws for a name that is not a RequestContentType.
            contentType = bundle.getString(KEY_CONTENT_TYPE)?.let { RequestContentType.valueOf(it) }
            contentId = if (bundle.containsKey(KEY_CONTENT_ID)) bundle.getLong(KEY_CONTENT_ID) else null
            contentName = bundle.getString(KEY_CONTENT_NAME)
            title = bundle.getString(KEY_TITLE)
            analyticsLabel = bundle.getString(KEY_ANALYTICS_LABEL)
            analyticsSendOpen = bundle.getBoolean(KEY_ANALYTICS_SEND_OPEN)
        }

        fun toBundle(): Bundle = Bundle().apply {
            // The type id and content id are only written when they are set, so a round trip
            // through the Bundle keeps them null.
            requestTypeId?.let { putInt(KEY_TYPE_ID, it) }
            putString(KEY_URL, requestURL)
            putString(KEY_CONTENT_TYPE, contentType?.name)
            contentId?.let { putLong(KEY_CONTENT_ID, it) }
            putString(KEY_CONTENT_NAME, contentName)
            putString(KEY_TITLE, title)
            putString(KEY_ANALYTICS_LABEL, analyticsLabel)
            putBoolean(KEY_ANALYTICS_SEND_OPEN, analyticsSendOpen)
        }

        /** Opens the form in RequestFormActivity. */
        fun newIntent(context: Context): Intent = Intent(context, RequestFormActivity::class.java).putExtras(toBundle())

        /**
         * The fragment reads these arguments back lazily, through the builder property.
         */
        fun newFragment(): RequestsFormFragment = RequestsFormFragment().apply { arguments = toBundle() }
    }

    private val userRepository: UserRepositoryInterface by inject()
    private val requestsRepository: RequestsRepository by inject()
    private val uniworldApi: UniworldApi by inject()

    /**
     * Read on first use, in onViewCreated. requireArguments throws if the fragment was created
     * without arguments, e.g. without newFragment.
     */
    private val builder by lazy { Builder(requireArguments()) }
    private val disposables = CompositeDisposable()
    /**
     * Set in onCreateView, and filled later by showForm once the form has been built.
     */
    private lateinit var formContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        formContainer = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // The form fills the width and wraps its height, so the ScrollView scrolls forms that are
        // taller than the screen.
        return ScrollView(inflater.context).apply { addView(formContainer, ViewGroup.LayoutParams(-1, -2)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A request URL that SpecialRequest recognises decides the form type before the request
        // type id does.
        val special = SpecialRequest.check(builder.requestURL)
        val formType = special?.formType ?: FormType.fromRequestTypeId(builder.requestTypeId)
        // With no form to show, the hosting activity is finished instead of showing an empty
        // screen.
        if (formType == null) {
            Log.w(TAG, IllegalStateException("No form for request type ${builder.requestTypeId}"))
            activity?.finish()
            return
        }
        if (builder.analyticsSendOpen) {
            StatisticConstants.analytics.event("REQUESTS", "OPEN_FORM_REQUEST", builder.analyticsLabel)
        }

        // createForm may wait for the entity configuration, so the form is built off the main thread.
        disposables += userRepository.userObservable.firstOrError()
                .map { user -> RequestFormBuilder(user).createForm(formType, t("Label_wdaa_send"), (special as? SpecialRequest.UniworldExcursion)?.excursion) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(OnViewCreatedSubscribeLogger(TAG, "onViewCreated"))
                .doOnDispose(OnViewCreatedDisposeLogger(TAG, "onViewCreated"))
                .subscribe({ form -> showForm(form, formType, special) }, OnViewCreatedErrorLogger(TAG, "onViewCreated"))
    }

    private fun showForm(form: Form, formType: FormType, special: SpecialRequest?) {
        val gp = FormToViewsGP(requireActivity(), requireContext(), form)
        formContainer.addView(gp.rootView)

        // Each click that passes validation sets the button to loading. FormToViewsGP also lets a
        // click through only while the button state is None, so a second tap during a send does
        // not start another.
        disposables += gp.submitObservable
                .doOnNext { gp.showsLoading = ButtonState.Loading }
                .flatMapMaybe {
                    // andThen turns a completed send into one item, so only a success reaches the
                    // subscriber. onErrorComplete turns a failure into an empty result, which
                    // keeps the click stream alive for another try.
                    submitWithUI(gp, formType, special)
                            .andThen(io.reactivex.Maybe.just(Unit))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { e ->
                                gp.showsLoading = ButtonState.None
                                // The button is reset before the alert, so the guest can submit
                                // again.
                                showRequestFailedAlert(requireActivity(), e)
                            }
                            .onErrorComplete()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(SubmitWithUISubscribeLogger(TAG, "submitWithUI"))
                .doOnDispose(SubmitWithUIDisposeLogger(TAG, "submitWithUI"))
                .subscribe({
                    // Success resets the button, logs the send, shows a toast and closes the
                    // activity.
                    gp.showsLoading = ButtonState.None
                    StatisticConstants.analytics.event("REQUESTS", "SEND_FORM_REQUEST", builder.analyticsLabel)
                    CodeUtils.toast(t("Label_wdaa_request_sent"))
                    activity?.finish()
                }, SubmitWithUIErrorLogger(TAG, "submitWithUI"))
    }

    /** Books or orders with Uniworld first where the request asks for it, then sends the request. */
    private fun submitWithUI(gp: FormToViewsGP, formType: FormType, special: SpecialRequest?): Completable {
        // Each field becomes its tag, its key (the label or hint, cut to 64 characters) and its
        // raw result.
        val data = gp.formUI.viewsAndFields.map { RequestBodyFieldFactory(it.formField.tag, FormToViewsGP.keyOf(it), it.fieldView.result) }
        val contentType = builder.contentType
        val contentId = builder.contentId
        // Content is attached only when both its type and its id were given.
        val content = if (contentType != null && contentId != null) RequestContent(contentId, contentType, builder.contentName) else null
        // Without a request type id, the form's ordinal is sent, e.g. a UNIWORLD form sends 50.
        val typeId = (builder.requestTypeId ?: formType.ordinal).toLong()

        fun request(uniworld: UniworldRequest?): Request =
                makeRequest(typeId, data, gp.labelsOfUserFields, content, builder.title ?: builder.contentName, null, uniworld)

        // The Uniworld booking or order runs before the request is made, so a failed call means no
        // request is recorded.
        val request: Single<Request> = when (special) {
            is SpecialRequest.UniworldExcursion -> bookExcursion(gp).map { request(it) }
            is SpecialRequest.UniworldGiftShop -> orderGift(gp, special).map { request(null) }
            // fromCallable builds the request on subscription, so an exception from makeRequest
            // becomes a failed send.
            null -> Single.fromCallable { request(null) }
        }
        // The request is only sent to the repository after any Uniworld step has succeeded.
        return request.flatMapCompletable { requestsRepository.newRequest(it) }
    }

    /** The tenant of the entity and the guest's account, found by room and booking number. */
    private fun account(gp: FormToViewsGP): Single<Pair<String, AccountIdResponse>> =
            LoadedEntityConfigSingle()
                    .map { it.settings.appConfig.noniusTenant ?: "" }
                    .flatMap { tenant ->
                        uniworldApi.getAccountId(tenant, Filter(gp.roomNumber, gp.reservation, "")).map { tenant to it }
                    }

    private fun bookExcursion(gp: FormToViewsGP): Single<UniworldRequest> {
        val fields = gp.formUI.viewsAndFields
        // The selected date field must hold an ExcursionForSelect. Otherwise the send fails with
        // the form's date message.
        val selected = fields.firstOrNull { it.formField.tag == RequestFormBuilder.uniworldSelectDateCode }?.fieldView?.result as? RequestFormBuilder.ExcursionForSelect
                ?: return Single.error(ExcursionError(t("Label_wdaa_form_date")))
        // A missing or non-numeric count counts as 0, e.g. an empty field is 0 people.
        fun count(code: String) = fields.firstOrNull { it.formField.tag == code }?.fieldView?.result?.toString()?.toIntOrNull() ?: 0
        val participants = Participants(count(RequestFormBuilder.uniworldAdultCode), count(RequestFormBuilder.uniworldChildCode))
        val excursion = selected.excursion

        // The account is looked up first. e.g. 2 adults and 1 child make 3, which fails with too
        // many people when the account has 2 guests, and then no booking is made. The booking's
        // answer is not used; the request carries the excursion id, its confirmed flag and its
        // parsed start.
        return account(gp)
                .flatMap { (tenant, account) ->
                    // The booking may not hold more people than the account's guests.
                    if (participants.getTotal() > account.guestCount) Single.error(BookExcursionErrorTooManyPeople(participants.getTotal(), account.guestCount))
                    else uniworldApi.bookExcursion(tenant, account.accountId, excursion.id, participants)
                }
                .map { UniworldRequest(excursion.id, excursion.isConfirmed, startOf(excursion.start)) }
    }

    /**
     * The order's answer is passed on, but submitWithUI builds the request with no Uniworld data.
     */
    private fun orderGift(gp: FormToViewsGP, gift: SpecialRequest.UniworldGiftShop) =
            account(gp).flatMap { (tenant, account) ->
                uniworldApi.orderProduct(tenant, account.accountId, gift.outletId, gift.productId, gift.price)
            }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes of a form build or send still in flight. clear leaves the composite usable, so
        // a new view can add to it again.
        disposables.clear()
    }

    companion object {
        private val TAG: String = RequestsFormFragment::class.java.simpleName

        /**
         * These keys are shared by the fragment arguments and the RequestFormActivity extras.
         */
        private const val KEY_TYPE_ID = "requestTypeId"
        private const val KEY_URL = "requestURL"
        private const val KEY_CONTENT_TYPE = "contentType"
        private const val KEY_CONTENT_ID = "contentId"
        private const val KEY_CONTENT_NAME = "contentName"
        private const val KEY_TITLE = "title"
        private const val KEY_ANALYTICS_LABEL = "analyticsLabel"
        private const val KEY_ANALYTICS_SEND_OPEN = "analyticsSendOpen"

        /** An excursion start as date and time, or as a date at midnight; null when it is neither. */
        private fun startOf(start: String): LocalDateTime? = try {
            // First tries a full ISO local date and time.
            LocalDateTime.parse(start)
        } catch (e: DateTimeParseException) {
            try {
                // Then the first ten characters as an ISO date, at midnight. A start with a time
                // in some other format therefore still keeps its day.
                LocalDate.parse(start.take(10)).atStartOfDay()
            } catch (e2: DateTimeParseException) {
                null
            }
        }

        /**
         * Decorates a form screen: the background image behind the scrolling form, and the logo
         * as a header at the top of the form, inside the scroll view given as stickToTop.
         */
        fun formToViews2AdditionalSetup(scrollView: ObservableScrollView, bgImage: Image, logoImage: Image, stickToTop: ObservableScrollView) {
            bgImage.placeOnBackground(scrollView)
            // Only the first child of stickToTop is decorated, and only if it is a ViewGroup;
            // otherwise just the background is set.
            val content = stickToTop.getChildAt(0) as? ViewGroup ?: return
            val logo = ImageView(stickToTop.context).apply {
                val padding = (16 * ImageUtils.density).roundToInt()
                setPadding(padding, padding, padding, padding)
            }
            // The logo is inserted at index 0, so it sits above the existing content. It is 96 dp
            // tall and fills the width, with 16 dp of padding on every side.
            content.addView(logo, 0, LinearLayout.LayoutParams(-1, (96 * ImageUtils.density).roundToInt()))
            // FIT_CENTER scales the logo to fit inside the padded area without cropping it.
            logoImage.placeOn(logo, ImageView.ScaleType.FIT_CENTER)
        }
    }
}
