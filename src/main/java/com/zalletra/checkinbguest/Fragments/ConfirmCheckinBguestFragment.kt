/*
 * Shows a loading popup, reads a reservation JSON passed to the hosting activity, fetches
 * reservation info from the hub, and registers a user built from the guest profile. onViewCreated
 * styles the header and calls loading(), then getReservationStatus(). That method subscribes to
 * the hub Single, whose success handler hands the chosen profile to validateUserReservation.
 * validateUserReservation reads the current user, copies the guest data into it and subscribes to
 * register. The activity is finished if the extra is missing, if the id is missing, if parsing
 * throws, when the hub call succeeds or fails, and after registration is subscribed.
 */
package com.zalletra.checkinbguest.Fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ViewUtils
import com.google.gson.Gson
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinbguest.Objects.Profile
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import com.zalletra.checkinbguest.Objects.ReservationInfo
import com.zalletra.checkinbguest.R
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.checkin_bguest_popup.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * It declares itself a CoroutineScope on the main dispatcher, and onDestroyView cancels that
 * context; no coroutine is launched in this class.
 */
class ConfirmCheckinBguestFragment : Fragment(), CoroutineScope {

    /**
     * Holds the hub subscription so that onDestroyView can dispose it if it is still running.
     */
    private val disposables = CompositeDisposable()
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    /**
     * Koin resolves this lazily, on first access in validateUserReservation.
     */
    private val userRepo: UserRepositoryInterface by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.checkin_bguest_popup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(requireView()) {
            header_icon.background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)

            title_tv.typeface = ResourcesCompat.getFont(title_tv.context, com.zalletra.common.R.font.opensansbold)
            ViewUtils.setVisibleText(title_tv, t("ONLINE_CHECK_IN"))
        }
        // Hides every button and the custom content, so that only the status text shows until the
        // activity finishes.
        loading()
        getReservationStatus()
    }

    private fun getReservationStatus() {
        // When there is no activity or no extra, the activity is finished and no request is made.
        val reservation = activity?.intent?.extras?.getString("RESERVATION_OBJECT") ?: run {
            activity?.finish()
            return
        }
        try {
            // A JSON parse failure is caught below, and that also finishes the activity.
            val reservationObject = Gson().fromJson(reservation, ReservationBGuestObject::class.java)

            // The elvis after this block fires only when providers or its reservation id is null,
            // because plusAssign returns Unit, not null.
            reservationObject.providers?.reservation?.let { id ->
                var single = ApiCheckinBGuest().getReservationInfoFromHub(id)
                        .doOnSuccess { info ->
                            val guestProfile = info.profiles?.filter { it.primary == true }?.firstOrNull() ?: info.profiles!!.first()
                            // The profile is the first one marked primary, or else the first in
                            // the list. A null or empty list throws, and so does the !! here.
                            // Exceptions thrown in doOnSuccess go to the error path, so doOnError
                            // logs them and doOnTerminate still finishes the activity.
                            validateUserReservation(guestProfile, reservationObject.reservation!!)
                        }
                        .doOnError { Log.e(TAG, it) }
                        .doOnTerminate { activity?.finish() }
                // Log subscription and disposal only when logging is enabled
                if (canLog) {
                    // Each canLog branch wraps the Single again, so these hooks sit outside the
                    // doOnTerminate added above.
                    single = single.doOnSubscribe {
                        Log.v(TAG, "getReservationInfoFromHub [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
                }
                if (canLog) {
                    single = single.doOnDispose { Log.v(TAG, "getReservationInfoFromHub [Disposed]") }
                }
                // The success consumer is empty because the work runs in doOnSuccess. The error
                // consumer logs each inner cause of a CompositeException separately.
                disposables.plusAssign(
                        single.subscribe(Functions.emptyConsumer(), { e ->
                            if (e is CompositeException) {
                                Log.w(TAG, "getReservationInfoFromHub: error: ${e.message}")
                                e.exceptions.forEach { Log.w(TAG, "  \\--> getReservationInfoFromHub: error ${it.message}", it) }
                            } else {
                                Log.w(TAG, "getReservationInfoFromHub: error: $e", e)
                            }
                        })
                )
            } ?: activity?.finish()
        } catch (e: Exception) {
            Log.e(TAG, e.message)
            activity?.finish()
        }
    }

    private fun validateUserReservation(guestProfile: Profile, reservationInfo: ReservationInfo?) {
        try {
            // Only the date part of periodStart is kept, and it is placed at noon in the device
            // zone. For example, a value whose time is late in the evening at some offset still
            // yields noon on that calendar date. A blank value becomes the current instant,
            // unrounded, unlike checkOut. A parse error jumps to the catch below.
            val checkIn = (reservationInfo?.periodStart?.trim()?.takeIf { it.isNotEmpty() }
                    ?.let { ZonedDateTime.of(LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME), LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime() })
                    ?: OffsetDateTime.now()
            // periodEnd is trimmed the same way. A blank or missing
            // value becomes tomorrow at noon, with seconds and nanos zeroed.
            val checkOut = (reservationInfo?.periodEnd?.trim()?.takeIf { it.isNotEmpty() }
                    ?.let { ZonedDateTime.of(LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME), LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime() })
                    ?: OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0)

            // blockingFirst blocks whatever thread delivers the hub result until the repository
            // emits. A non-user result is replaced by createUser(name). The name joins only the
            // non-blank first and last names with one space, so a missing last name leaves no
            // trailing space.
            userRepo.userObservable.blockingFirst().takeIf { it.isUser }.let { user ->
                val name = listOf(guestProfile.personal?.first_name, guestProfile.personal?.last_name).filter { !it.isNullOrBlank() }.joinToString(" ")
                (user ?: createUser(name)).copy(
                        name = name,
                        guestLastName = guestProfile.personal?.last_name,
                        title = guestProfile.personal?.title,
                        email = guestProfile.email,
                        phone = guestProfile.personal?.extended?.mobile_phone_number,
                        checkInDate = checkIn,
                        checkOutDate = checkOut,
                        room = reservationInfo?.room ?: "",
                        reservationName = reservationInfo?.lastName ?: "",
                        reservationNumber = reservationInfo!!.number,
                        pmsReservationNumber = reservationInfo.number,
                        roomValidated = false,
                        isPreCheckinValidated = false
                )
            }.let {
                // Both validation flags are reset to false on the registered copy.
                var completable = userRepo.register(it)
                // Log subscription and disposal only when logging is enabled
                if (canLog) {
                    completable = completable.doOnSubscribe {
                        Log.v(TAG, "validateUserReservation -> register user [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
                }
                if (canLog) {
                    completable = completable.doOnDispose { Log.v(TAG, "validateUserReservation -> register user [Disposed]") }
                }
                // The Disposable returned here is not added to disposables, so onDestroyView does
                // not dispose it.
                completable.subscribe({ Log.d(TAG, "validateUserReservation -> register user: completed") }, { e ->
                    if (e is CompositeException) {
                        Log.w(TAG, "validateUserReservation -> register user: error: ${e.message}")
                        e.exceptions.forEach { Log.w(TAG, "  \\--> validateUserReservation -> register user: error ${it.message}", it) }
                    } else {
                        Log.w(TAG, "validateUserReservation -> register user: error: $e", e)
                    }
                })
            }

        } catch (e: Exception) {
            // This catch gets any date-parse or null failure raised while the user is built; in
            // that case register is never called.
            Log.r(TAG, "CheckinError: ${e.message ?: ""}")
        } finally {
            // finish runs right after subscribe returns, not when registration completes. The
            // outer Single's doOnTerminate then calls finish again.
            activity?.finish()
        }
    }

    private fun loading() {
        requireView().apply {
            status_tv.setVisibleText("${t("validating_checkin")}…")
            cancel_btn.setGone(true)
            positive_btn.setGone(true)
            retry_btn.setGone(true)
            custom_content.setGone(true)
        }
    }

    /**
     * Lets status_tv use the same ViewUtils helper that is applied to the title.
     */
    private fun android.widget.TextView.setVisibleText(text: CharSequence) = ViewUtils.setVisibleText(this, text)

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes a hub call that is still pending, which skips its doOnTerminate finish.
        // When logging is on, this also triggers the Disposed log.
        disposables.clear()
        coroutineContext.cancel()
    }

    companion object {
        private val TAG = ConfirmCheckinBguestFragment::class.java.simpleName
    }
}
