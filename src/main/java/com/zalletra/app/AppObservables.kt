/*
 * Holds process-wide app state as Rx subjects and injected hooks in one singleton. The theme
 * subject backs the colour accessors, and after setupThemeObservables runs it copies each distinct
 * theme into the NavBar defaults. Entity status and user are combined into one shared, replaying
 * stream, and an ID string is derived from it. The lateinit properties, such as isDemoF, build and
 * deviceDetails, must be assigned before any member that reads them is used.
 */
package com.zalletra.app

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.DeviceDetails
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.Log
import com.zalletra.AppTheme
import com.zalletra.common.R
import com.zalletra.common.ShortcutItem
import com.jakewharton.rx.replayingShare
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.JvmStatic

object AppObservables {

    private val TAG = AppObservables::class.java.simpleName

    lateinit var log: (String) -> Unit

    private val disposables = CompositeDisposable()

    val appTheme: BehaviorSubject<AppTheme> by lazy {
        BehaviorSubject.createDefault(AppTheme(Color.RED, Color.GREEN, Color.BLUE, Color.DKGRAY, Color.YELLOW))
    }

    /**
     * appTheme starts with a default, so value is present; if the subject were completed or
     * errored, value would become null and this would throw.
     */
    val currentTheme: AppTheme get() = appTheme.value!!

    @JvmStatic fun mainColor() = currentTheme.mainColor
    @JvmStatic fun bgColor() = currentTheme.bgColor
    @JvmStatic fun textColor() = currentTheme.mainTextColor
    @JvmStatic fun secondaryColor() = currentTheme.colorOverWhite

    var smallAdView: ((Context, String) -> View)? = null

    var requestListAsShortcuts: ((Context) -> List<ShortcutItem>)? = null

    /**
     * isDemo calls this function on each read; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var isDemoF: () -> Boolean
    lateinit var system: DeviceObservables
    lateinit var build: BuildSettings

    var verboseLogs = VerboseLogs()

    val user: BehaviorSubject<IUser> by lazy { BehaviorSubject.create<IUser>() }
    val currentLanguage: BehaviorSubject<LocalizationUtils.Lang> by lazy { BehaviorSubject.create<LocalizationUtils.Lang>() }
    /**
     * Starts with an empty list, so new subscribers get a value at once.
     */
    val requestShortcuts: BehaviorSubject<List<ShortcutItem>> by lazy { BehaviorSubject.createDefault(emptyList<ShortcutItem>()) }

    val fcmTokenSubject: BehaviorSubject<String> = BehaviorSubject.create()
    lateinit var deviceDetails: DeviceDetails

    val entityUserObservable: Observable<BroadAppState> by lazy {
        var observable: Observable<BroadAppState> =
                Observable.combineLatest(EntityConfig.status, user, BiFunction { s, u -> BroadAppState(s, u)  })
        val tag = TAG
        val msg = "EntityUserObservable"
        // debug logging of every event, dispose and subscribe
        if (canLog) {
            observable = observable.doOnEach { notification: Notification<BroadAppState> ->
                when {
                    notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
                    notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
                    notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
                    else -> TODO()
                }
            }
            if (canLog) {
                observable = observable.doOnDispose { Log.v(tag, "$msg [Disposed]") }
            }
            if (canLog) {
                observable = observable.doOnSubscribe {
                    Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                }
            }
        }
        // replayingShare shares one upstream subscription among all subscribers and hands the
        // latest state to late subscribers.
        observable.replayingShare()
    }

    /** just an helper onject combining the current entity and user IDs */
    val entityUserPairObservable: Observable<String> by lazy {
        // For example, a HasAppId status with appId 42 and user code "abc" gives "42-abc"; any
        // other status gives "0-abc".
        entityUserObservable
                .map { "${(it.entity as? EntityConfig.Status.HasAppId)?.appId ?: 0L}-${it.user.code}" }
    }

    val shortcutRefresher = PublishSubject.create<Unit>()

    lateinit var gpId: String
    lateinit var appStoreId: String

    fun setupThemeObservables(context: Context) {
        val tag = TAG
        val msg = "Update NavBar on AppTheme"

        // distinctUntilChanged skips a theme equal to the previous one, so NavBar is not
        // reassigned needlessly.
        var observable = appTheme
                .distinctUntilChanged()
                .doOnNext { theme ->
                    NavBar.defaultColor = theme.bgColor
                    NavBar.defaultTextColor = theme.mainColor
                    // A missing drawable throws inside doOnNext, which turns into onError, gets
                    // logged below and ends this subscription.
                    NavBar.defaultBackDrawable = ContextCompat.getDrawable(context, R.drawable.ic_back) ?: error("Failed to get drawable!")
                    NavBar.defaultTypeface = ResourcesCompat.getFont(context, R.font.opensanssemibold)!!
                }

        if (canLog) {
            observable = observable.doOnSubscribe {
                Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }

        // onNext does nothing here because all the work happens in doOnNext; for errors, each
        // inner exception of a CompositeException is logged separately.
        val disposable = observable.subscribe(
                Functions.emptyConsumer(),
                Consumer<Throwable> { e ->
                    if (e is CompositeException) {
                        Log.w(tag, "$msg: error: ${e.message}")
                        for (inner in e.exceptions) {
                            Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
                        }
                    } else {
                        Log.w(tag, "$msg: error: $e", e)
                    }
                },
                Action { Log.d(tag, "$msg: completed") })

        // Each call adds another subscription to the shared CompositeDisposable, so calling this
        // twice updates NavBar twice per theme.
        disposables += disposable
    }

    fun isGP() = build.isGP

    val isDemo: Boolean get() = isDemoF()

    var canShowNotifications: Boolean = true

    /**
     * Hands the current FCM token to the device details and switches remote logging.
     * Returns false if that fails.
     */
    fun switchRemoteLogging(): Boolean = try {
        // value is null until a token has been pushed into fcmTokenSubject.
        deviceDetails.fcmToken = fcmTokenSubject.value
        Log.switchTimberRemoteLogging(deviceDetails)
    } catch (e: Exception) {
        // Any exception, including an unassigned deviceDetails, is logged and reported as false
        // instead of propagating.
        Log.e(e.message)
        false
    }

    fun enableRemoteLogging() {
        // Unlike switchRemoteLogging, this has no catch, so failures reach the caller.
        deviceDetails.fcmToken = fcmTokenSubject.value
        Log.setTimberRemoteLogger(deviceDetails)
    }

    fun disableRemoteLogging() {
        Log.removeTimberRemoteLogger()
    }

    /**
     * PublishSubject does not replay, so only subscribers present at this moment see the refresh.
     */
    fun triggerShortcutRefresh() = shortcutRefresher.onNext(Unit)
}
