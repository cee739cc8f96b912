/*
 * Switches the app to another member. It first checks that the server can be reached, and shows an
 * alert on the main thread if it cannot. If the configuration allows a member change, it then
 * optionally asks the user and performs the change. The change removes stored registry keys,
 * empties the route and configuration tables in one transaction, resets the app id and restarts at
 * the splash screen. A failed server check ends the chain before any data is touched.
 */
package com.zalletra.changelocation

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.confirmDialog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.buildOkAlert
import com.zalletra.concierge.utils.Utils
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.util.NetworkUtils
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.table.TableUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RatingPoints
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.common.Localization

/**
 * Changes the current location
 * It can check if the server is accessible, ask for confirmation and do the actual change
 */
class ChangeLocationInteractorImpl : ChangeLocationInteractor {

    /**
     * Returns the result flag of Utils.isServiceAvailable, evaluated on the caller's thread.
     */
    override fun isServiceUp(context: Context): Boolean = Utils.isServiceAvailable().result

    override fun changeLocation(context: Context, askForConfirmation: Boolean): Completable {
        // changeRx is evaluated here as an argument, so the configuration is read and
        // canChangeMember is checked as soon as changeLocation is called, before the server check
        // runs; performChange itself only runs after the check completes.
        return changeLocationCheckServerAccessibleWithUserAlerts(context)
                .andThen(changeRx(context, askForConfirmation))
    }

    /**
     * Changes the member if the configuration allows it, optionally asking the user for confirmation first
     */
    private fun changeRx(context: Context, askForConfirmation: Boolean): Completable {
        // Throws if no configuration is loaded; when canChangeMember is false, the result
        // completes without changing anything.
        val configuration = ConfigurationManager.getConfiguration()!!
        return if (configuration.canChangeMember()) {
            changeMemberCompletable(context, askForConfirmation)
        } else {
            Completable.complete()
        }
    }

    private fun changeMemberCompletable(context: Context, askForConfirmation: Boolean): Completable {
        val single: Single<Boolean>
        // With confirmation, the dialog's answer decides; without it, the change proceeds as if
        // the user had answered yes.
        if (askForConfirmation) {
            val entity = EntityRepository.getEntity()!!
            val label = Localization.ttf(entity.memberChangeLabel, "Label_wdaa_home_change_member")
            val message = Localization.ttf(entity.memberChangeConfirmationLabel, "Label_wdaa_popup_switch_group_member")
            val yesButton = Localization.ttf("Label_wdaa_settings_change", "Label_wdaa_yes")
            val noButton = t("Label_wdaa_no")

            single = confirmDialog(context, label, message, yesButton, noButton)
        } else {
            single = Single.just(true)
        }

        // A false answer is filtered out, leaving an empty result that completes without calling
        // performChange. A true answer runs performChange on the main thread, which then blocks
        // until the deletion finishes and starts an activity.
        return single
                .filter { it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { aBoolean -> performChange(context) }
                .ignoreElement()
    }

    private fun performChange(context: Context) {
        ImageCache.init(context.applicationContext)

        // Removes the stored location, entity, category, member and related registry keys so that
        // none of them remain for the restart below.
        Registry.clean("skip", "has_choose_location", "has_choose_entity", "selected_category", "selected_category_events", "current_selected_location", "area_id", "selected_location_menu_pos",
                "has_chose_member",
                "is_partner", "mobile_app_id", "room_number", "timezone_name")

        val t = TAG
        val methodName = "performChange>deleteData"
        // Deletion runs on the io scheduler and is awaited, so the tables are cleared before the
        // steps below and the splash restart.
        var completable = deleteData()
        if (canLog) {
            completable = completable.doOnSubscribe { disposable ->
                Log.v(t, methodName + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        if (canLog) {
            completable = completable.doOnDispose { -> Log.v(t, methodName + " [Disposed]") }
        }
        // Errors are only logged, with each inner cause logged separately for a
        // CompositeException. onErrorComplete then swallows them, so the steps below run even if
        // the tables were not cleared. blockingAwait holds the calling thread until the io work
        // ends; through changeLocation, that thread is the main thread.
        completable.doOnError { throwable ->
            if (throwable is CompositeException) {
                Log.w(t, methodName + ": error: " + throwable.message)
                for (i in throwable.exceptions) {
                    Log.w(t, "  \\--> " + methodName + ": error " + i.message, i)
                }
            } else {
                Log.w(t, methodName + ": error: " + throwable.toString(), throwable)
            }
        }.onErrorComplete().blockingAwait()

        ConfigurationManager.clear()
        BaseApp.clearUserData()

        // Without a stored original app id, all image files are deleted and the fixed value below
        // is used; otherwise the original id is restored. In both cases the same id is given to
        // Registry and to MySightApi.
        val legacyAppId: Int?
        if (Registry.originalAppId == null) {
            BaseApp.deleteAllImageFiles()
            legacyAppId = 19791
        } else {
            legacyAppId = Registry.originalAppId
        }

        Log.d(TAG, "App id to set: " + legacyAppId!!)
        Registry.appId = legacyAppId!!
        MySightApi.Get().setAppId(legacyAppId)

        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity;
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing SplashScreen in the
        // task.
        val intent = Intent(context, SplashScreen::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Nothing runs until subscription; the seven tables are then cleared inside one transaction on
     * the io scheduler, so a failure in any clear rolls back the earlier ones and reaches
     * subscribers as the error.
     */
    private fun deleteData(): Completable {
        return Completable.fromAction {
            val connectionSource = AppDatabaseHelper.getHelper().connectionSource
            TransactionManager.callInTransaction(connectionSource) {
                TableUtils.clearTable(connectionSource, Route::class.java)
                TableUtils.clearTable(connectionSource, Point::class.java)
                TableUtils.clearTable(connectionSource, RoutePoint::class.java)
                TableUtils.clearTable(connectionSource, Event::class.java)
                TableUtils.clearTable(connectionSource, NearByPoint::class.java)
                TableUtils.clearTable(connectionSource, RatingPoints::class.java)
                TableUtils.clearTable(connectionSource, Configuration::class.java)
                Log.d(TAG, "Data deleted")
            }
        }.subscribeOn(Schedulers.io())
    }

    companion object {

        private val TAG = ChangeLocationInteractorImpl::class.java.simpleName

        /**
         * Shows the alert for the error on the main thread but still passes the error on, so a
         * chain continued with andThen stops here.
         */
        fun changeLocationCheckServerAccessibleWithUserAlerts(context: Context): Completable =
                NetworkUtils.serverAccessibleCompletable().observeOn(AndroidSchedulers.mainThread()).doOnError { changeLocationBuildAlertForError(context, it).show() }

        /**
         * Assists in building the appropriate dialog given a certain error
         */
        internal fun changeLocationBuildAlertForError(context: Context, throwable: Throwable): AlertDialog.Builder {
            // The first matching branch wins: ServerUnavailableException is checked before
            // IOException, and any other error gets a generic alert carrying its localized
            // message.
            return when (throwable) {
                is NetworkingUtils.ServerUnavailableException -> NetworkUtils.buildServiceNotAvailable(context)
                is NetworkingUtils.NotConnectedException,
                is IOException -> changeLocationBuildNoInternetDialog(context)
                else -> context.buildOkAlert("An Error Occurred :(", throwable.localizedMessage)
            }
        }

        private fun changeLocationBuildNoInternetDialog(context: Context): AlertDialog.Builder {
            return context.buildOkAlert(t("Label_wdaa_no_internet"),
                    "No connection available, at the moment is not possible to change member, please try again later.")
        }
    }
}
