/*
 * Holds the current TV configuration, shows a home-screen shortcut only while that configuration
 * is enabled, and asks the Flutter side for the TV status. refreshConfig turns entity settings
 * into a TvConfig and pushes it into a behavior subject; a subscription made at construction
 * mirrors each value into the TvServer Koin property, which seeds the subject again when a new
 * instance is built. Clicking the shortcut reads the check-in state and opens either a check-in
 * dialog or the Flutter TV remote route.
 */
package com.zalletra.tvRemote

import com.zalletra.plugins.TvRemoteIntegration
import org.koin.dsl.module.module
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.Optional
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.TvConfig
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.common.CheckinHelper
import com.zalletra.common.ShortcutItem
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.jakewharton.rx.replayingShare
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.inject
import org.koin.standalone.setProperty

const val kTvConfig = "TvServer"


val tvRemoteKoinModule = module {
    bean<TvRemoteIntegration> { TvRemoteIntegrationImplementation() }
}

/**
 * Key for looking up a running Flutter engine in FlutterEngineCache; it must match the key the
 * engine was cached under.
 */
internal val flutterEngineKey = "flutter_engine"

class TvRemoteIntegrationImplementation : TvRemoteIntegration, KoinComponent {

    private val checkinManager: CheckinNoniusRepositoryInterface by inject()

    /**
     * Lazy and seeded from the TvServer property, or Disabled when absent, so a config stored
     * earlier is the starting value; as a BehaviorSubject it gives its latest value to each new
     * subscriber.
     */
    private val configSubject: BehaviorSubject<TvConfig> by lazy {
        BehaviorSubject.createDefault<TvConfig>(getKoin().propertyResolver.getValue("TvServer") ?: TvConfig.Disabled)
    }

    // Keeps the "TvServer" Koin property in sync with the current config
    private val disposable: Disposable = run {
        // The logging steps are added only when canLog is true; otherwise the chain is the bare
        // subject.
        var logged: Observable<TvConfig> = configSubject
        if (canLog) {
            logged = logged
                .doOnEach { notification ->
                    when {
                        notification.isOnNext -> Log.d(TAG, "configSubject [Next: ${notification.value}]")
                        notification.isOnError -> Log.d(TAG, "configSubject [Error: ${notification.error}]")
                        notification.isOnComplete -> Log.v(TAG, "configSubject [Completed]")
                        else -> TODO()
                    }
                }
                .doOnDispose { Log.v(TAG, "configSubject [Disposed]") }
                .doOnSubscribe {
                    Log.v(TAG, "configSubject [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
                }
        }
        // Enabled configs are stored in the TvServer property and Disabled deletes it, so the
        // property holds the latest enabled config or nothing.
        var toggled = logged
            .doOnNext { config ->
                when (config) {
                    is TvConfig.Enabled -> setProperty("TvServer", config)
                    TvConfig.Disabled -> getKoin().propertyResolver.delete("TvServer")
                }
            }
        if (canLog) {
            toggled = toggled.doOnSubscribe {
                Log.v(TAG, "Shortcut toggle [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
            }
        }
        // Subscribing here starts the mirroring as soon as the object is built, and the subject's
        // replay writes the initial value back at once; errors are only logged, with a
        // CompositeException split into its inner causes.
        toggled.subscribe(
            Functions.emptyConsumer(),
            Consumer<Throwable> { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "Shortcut toggle: error: ${e.message}")
                    for (inner in e.exceptions) {
                        Log.w(TAG, "  \\--> Shortcut toggle: error ${inner.message}", inner)
                    }
                } else {
                    Log.w(TAG, "Shortcut toggle: error: $e", e)
                }
            },
            Action { Log.d(TAG, "Shortcut toggle: completed") }
        )
    }

    override fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable {
        // Deferred: the config is built and pushed only when the Completable is subscribed, once
        // per subscription; if TvConfig.make throws, the Completable fails and the subject keeps
        // its old value.
        return Completable.fromCallable {
            val config = TvConfig.make(entitySettings)
            Log.r(TAG, "NEW CONFIG: $config")
            configSubject.onNext(config)
        }
    }

    /**
     * distinctUntilChanged on the enabled flag means a new Enabled config with other details emits
     * nothing, while a switch between enabled and disabled emits an item or an empty Optional;
     * replayingShare keeps one upstream subscription and replays the last value to late
     * subscribers.
     */
    override val shortcutObservable: Observable<Optional<ShortcutItem>> = configSubject
        .map { it is TvConfig.Enabled }
        .distinctUntilChanged()
        .map { showShortcut ->
            val item = if (showShortcut) {
                // The click handler casts the view's context to FragmentActivity and throws
                // ClassCastException if it is not one.
                ShortcutItem(
                    name = t("TV"),
                    iconRes = R.drawable.icon_tv_control,
                    clickListener = { (it.context as FragmentActivity).checkinOrOpen() }
                )
            } else {
                null
            }
            Optional(item)
        }
        .replayingShare()

    private fun createShortcut(): ShortcutItem {
        return ShortcutItem(
            name = t("TV"),
            iconRes = R.drawable.icon_tv_control,
            clickListener = { (it.context as FragmentActivity).checkinOrOpen() }
        )
    }


    private fun Context.checkinOrOpen() {
        // blockingFirst waits on the calling thread, here the click's thread, until the check-in
        // state emits. NoCheckin wraps the TV remote route in a check-in dialog intent from
        // CheckinHelper; CheckedIn and every other state open the route directly.
        val noCheckinIntent = checkinManager.state
            .blockingFirst()
            .let { it ->
                when {
                    it == CheckinNoniusState.NoCheckin -> CheckinDialogConfig(
                        "TvRemote",
                        StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>()
                            .flutterRouteIntent("/tv-remote"),
                        icon = R.drawable.icon_tv_control,
                        title = t("TV"),
                        initialMessage = t("confirm_control_tv") + "\n" + t("confirm_reservation_number"),
                        successMessage = t("control_tv_enabled"),
                        successContinueButton = t("open_tv")
                    ).let { CheckinHelper.getCheckinDialogIntent(this, it) }
                    it is CheckinNoniusState.CheckedIn -> StandAloneContext.getKoin().koinContext
                        .get<FlutterIntegrationInterface>().flutterRouteIntent("/tv-remote")
                    else -> StandAloneContext.getKoin().koinContext
                        .get<FlutterIntegrationInterface>().flutterRouteIntent("/tv-remote")
                }
            }
        this.startActivity(noCheckinIntent)
    }

    /**
     * Gets the status of the tv connection from the Flutter side.
     */
    override val tvStatusFromFlutter: Single<String> get() {
        // The engine is looked up when the property is read, not when the Single is subscribed, so
        // a Single taken before the engine was cached reports the fallback text.
        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineKey)
        // The Single never fails: a Flutter error, a missing handler and a missing engine all
        // become success values carrying a message.
        return Single.create<String> { emitter ->
            if (flutterEngine != null) {
                // The channel name must match the one the Dart side listens on.
                val flutterChannel =
                    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "TvRemoteChannel")
                flutterChannel.invokeMethod("getTvStatus", null, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        Log.i("TvStatus success: $result")
                        // A null result arrives as the text "null".
                        emitter.onSuccess(result.toString())
                    }

                    override fun error(
                        errorCode: String,
                        errorMessage: String?,
                        errorDetails: Any?
                    ) {
                        Log.i("TvStatus error: errorCode: $errorCode\n errorMessage: $errorMessage\n errorDetails: $errorDetails")
                        emitter.onSuccess("Error.\n errorCode: $errorCode\n errorMessage: $errorMessage\n errorDetails: $errorDetails")
                    }

                    override fun notImplemented() {
                        Log.i("TvStatus notImplemented.")
                        emitter.onSuccess("Not able to retrive status.")
                    }
                })
            } else {
                emitter.onSuccess("Not able to retrive status.")
            }
        }
    }

    companion object {
        private val TAG = TvRemoteIntegrationImplementation::class.java.simpleName
    }
}
