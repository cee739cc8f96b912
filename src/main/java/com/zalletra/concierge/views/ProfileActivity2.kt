/*
 * Shows an editable profile form for the current user and submits it to register the updated user.
 * onCreate reads the user once, picks a form variant based on whether an unvalidated room is set,
 * builds the form views, then subscribes to the form's submit stream. Each submit shows a loading
 * state and runs performRequest, which merges the first entity and user values into a copied user
 * and registers it after a server check. A successful result sets result code 100 with a flag
 * extra and finishes; the subscription is held in a CompositeDisposable cleared on finishing and
 * disposed in onDestroy.
 */
package com.zalletra.concierge.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.toCFResult
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Image
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.R
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.common.showRequestFailedAlert
import com.zalletra.forms.ButtonState
import com.zalletra.guest.GuestHelper
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.requests.FormToViewsGP
import com.zalletra.requests.RequestFormBuilder
import com.zalletra.requests.RequestsFormFragment
import com.zalletra.services.EntityRepository
import com.zalletra.util.NetworkUtils
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject

class ProfileActivity2 : AppCompatActivity() {

    /**
     * Lazy so the view lookup happens only after setContentView; the first access also installs
     * the back button.
     */
    private val navBar: NavBar by lazy { findViewById<NavBar>(R.id.navbar).apply { setBackButton() } }

    /**
     * True only for a non-blank room that is not yet validated, e.g. room "12" with roomValidated
     * false gives true, while the same room validated gives false.
     */
    private val showRoomNumber: Boolean get() = !currentUser.room.isNullOrBlank() && !currentUser.roomValidated

    private val userRepo: UserRepositoryInterface by inject()
    /**
     * Evaluated at construction, before onCreate, and blocks the calling thread until the
     * repository emits; this snapshot is never refreshed afterwards.
     */
    private val currentUser: User = userRepo.userObservable.blockingFirst()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.request_screen)

        // The room variant is chosen only when showRoomNumber holds, so a validated room is never
        // offered for editing.
        val finalFormType = if (showRoomNumber) RequestsFormFragment.FormType.INTERNAL_USER_PROFILE_ROOM else RequestsFormFragment.FormType.INTERNAL_USER_PROFILE
        // On failure the activity logs, toasts, finishes and returns early, so no views or submit
        // subscription are created.
        val form = try {
            RequestFormBuilder(currentUser).createForm(finalFormType, t("Label_wdaa_save"))
        } catch (e: Exception) {
            Log.w(TAG, "Failed to create the form [$finalFormType]", e); CodeUtils.toast(e.message.toString()); finish(); return
        }


        val gp = FormToViewsGP(this, this, form, true, true)

        RequestsFormFragment.formToViews2AdditionalSetup(findViewById<ObservableScrollView>(R.id.root), bgImage = Image.res(R.drawable.profile_bg), logoImage = Image.res(R.drawable.ic_field_name), stickToTop = findViewById<ObservableScrollView>(R.id.root))

        findViewById<LinearLayout>(R.id.form).addView(gp.rootView)

        title = t("Label_wdaa_user_profile")

        GuestHelper.get().checkInMaintenanceAndAlert(this, true)

        //region Submit

        var submitted = gp.submitObservable
                .doOnNext { gp.showsLoading = ButtonState.Loading }
                .flatMapSingle {
                    // Built anew for each submit event, so every submit re-reads the current
                    // entity and user rather than the snapshot from construction.
                    var request = performRequest(this, userRepo, gp.name, gp.phone, gp.email, gp.roomNumber)
                    // Debug logging of the request lifecycle
                    if (canLog) {
                        // Logging operators are layered onto the request only when canLog is set,
                        // leaving the chain unchanged otherwise.
                        request = request
                                .doOnComplete { Log.d(TAG, "Submit0 [Completed]") }
                                .doOnError { e -> Log.d(TAG, "Submit0 [Error: $e]") }
                        if (canLog) {
                            request = request.doOnDispose { Log.v(TAG, "Submit0 [Disposed]") }
                        }
                        if (canLog) {
                            request = request.doOnSubscribe {
                                Log.v(TAG, "Submit0 [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                            }
                        }
                    }
                    // Switching to the main thread lets the failure alert, and the result handling
                    // downstream, touch the UI; toSingleDefault turns completion into a Unit value
                    // before toCFResult.
                    request
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { showRequestFailedAlert(this, it) }
                            .toSingleDefault(Unit).toCFResult()
                }
        if (canLog) {
            // doOnEach sees next, error and complete notifications of the outer submit stream and
            // logs each kind.
            submitted = submitted.doOnEach { notification ->
                when {
                    notification.isOnNext -> Log.d(TAG, "Submit1 [Next: ${notification.value}]")
                    notification.isOnError -> Log.d(TAG, "Submit1 [Error: ${notification.error}]")
                    notification.isOnComplete -> Log.v(TAG, "Submit1 [Completed]")
                    else -> throw NotImplementedError()
                }
            }
            if (canLog) {
                submitted = submitted.doOnDispose { Log.v(TAG, "Submit1 [Disposed]") }
            }
            if (canLog) {
                submitted = submitted.doOnSubscribe {
                    Log.v(TAG, "Submit1 [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                }
            }
        }
        // The result handler runs on the main thread because of the observeOn inside
        // flatMapSingle.
        var handled = submitted
                .doOnNext {
                    // Loading is cleared on every result, so after a failed result the form stays
                    // open for another submit.
                    gp.showsLoading = ButtonState.None
                    if (it.isSuccess) {
                        val intent = Intent()
                        intent.putExtra("PROFILE_CHANGED_UPDATE_UI_EXTRA", true)
                        // Result code 100 plus the boolean extra tells the caller that the profile
                        // changed.
                        setResult(100, intent)
                        finish()
                    }
                }
        if (canLog) {
            handled = handled.doOnSubscribe {
                Log.v(TAG, "Submit [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        // Values are ignored here; only terminal events are logged, and a CompositeException is
        // unpacked so each inner cause is logged with its stack trace.
        val subscription = handled
                .subscribe(Functions.emptyConsumer(),
                        Consumer<Throwable> { e ->
                            if (e is CompositeException) {
                                Log.w(TAG, "Submit: error: ${e.message}")
                                for (inner in e.exceptions) {
                                    Log.w(TAG, "  \\--> Submit: error ${inner.message}", inner)
                                }
                            } else {
                                Log.w(TAG, "Submit: error: $e", e)
                            }
                        },
                        Action { Log.d(TAG, "Submit: completed") })
        disposables += subscription

        //endregion
    }

    /**
     * Every title change, including the one in onCreate, is mirrored into the navigation bar,
     * which also forces its lazy initialisation.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.setTitle(title)
    }

    override fun onStop() {
        super.onStop()
        // The submit subscription is cleared here only when the activity is finishing, so a request in
        // flight still completes while the activity is merely stopped.
        if (isFinishing) disposables.clear()
    }

    override fun onDestroy() {
        // Disposing before super stops any pending request from calling finish or setResult on a
        // destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        StatisticConstants.analytics.screen(this, "PROFILE")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        private val TAG = ProfileActivity2::class.java.simpleName

        internal fun performRequest(context: Activity,
                                    userRepo: UserRepositoryInterface,
                                    name: String, phone: String?, email: String?,
                                    room: String?): Completable {
            // Takes only the current entity; a null wrapped value fails the map with
            // IllegalArgumentException, which surfaces as the Completable's error.
            val entitySingle = EntityRepository.subject
                    .firstOrError()
                    .map { requireNotNull(it.getOrNull()) { "Entity Subject contains null!" } }
            val userSingle = userRepo.userObservable.firstOrError()
            // zip waits for one entity and one user, then copies the user with entity ids and the
            // form fields; the room stays the stored one when validated, e.g. stored "12"
            // validated and form "14" keeps "12", otherwise "14" is sent.
            return Singles.zip(entitySingle, userSingle)
                    .map { (entity, user) ->
                        user.copy(
                                appId = entity.appId.toLong(),
                                entityId = entity.id.toLong(),
                                name = name,
                                email = email,
                                phone = phone,
                                room = if (user.roomValidated) user.room else room
                        )
                    }
                    .flatMapCompletable { user ->
                        registerAndAlertOnError(context, userRepo, user)
                    }
        }

        /**
         * register is subscribed only after the accessibility check completes, so if the check
         * errors no registration is attempted.
         */
        private fun registerAndAlertOnError(context: Context, userRepo: UserRepositoryInterface, user: User): Completable {
            return NetworkUtils.checkServerAccessibleWithUserAlertsCompletable(context)
                    .andThen(userRepo.register(user))
        }
    }
}
