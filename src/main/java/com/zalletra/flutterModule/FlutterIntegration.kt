package com.zalletra.flutterModule

import android.content.Intent
import android.text.format.DateFormat
import com.google.gson.Gson
import com.renleren.common.CFApp
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.UnitUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.services.Configuration
import com.zalletra.services.Entity
import com.zalletra.tvRemote.flutterEngineKey
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.withLatestFrom
import org.koin.standalone.StandAloneContext
import pt.beware.common.Localization

/**
 * Keeps one Flutter engine running for the app, cached under [flutterEngineKey] so the TV remote
 * and the phone talk to it over their channels, and sends it the app configuration.
 */
class FlutterIntegration : FlutterIntegrationInterface {

    companion object {
        const val CONFIG_CHANNEL = "ConfigChannel"
        const val SET_CONFIG = "setConfig"
    }

    private val gson = Gson()

    private val users = StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>()

    /** The cached engine, started on first use. */
    private val engine: FlutterEngine
        get() = FlutterEngineCache.getInstance().get(flutterEngineKey)
            ?: FlutterEngine(CFApp.storedContext).also {
                it.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
                FlutterEngineCache.getInstance().put(flutterEngineKey, it)
            }

    init {
        // Started with the integration, so the TV remote and the phone find it in the cache.
        engine
        // Sent again when the guest changes (registration, check-in, checkout), for the guest's token.
        users.userObservable.withLatestFrom(EntityConfig.loadedStatus) { _, loaded -> loaded }
            .flatMapCompletable(::refreshConfig).subscribeErrors("FlutterIntegration", "setConfig on guest change")
    }

    /**
     * The route travels in the intent, so an intent built ahead (a shortcut) opens its own screen
     * whenever it is started. It is built on the application context, hence a new task.
     */
    override fun flutterRouteIntent(route: String): Intent =
        FlutterActivity.withNewEngine().initialRoute(route).build(CFApp.storedContext)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    override fun refreshConfig(loaded: EntityConfig.Status.Loaded): Completable = Completable.fromAction {
        val appConfig = loaded.settings.appConfig
        val entity = loaded.entity as Entity
        val user = users.userObservable.blockingFirst()
        val theme = AppObservables.currentTheme
        fun hex(color: Int) = String.format("#%06X", 0xFFFFFF and color)
        val config = AppConfigurationToFlutter(
            entityId = loaded.entity.id,
            currency = appConfig.currency,
            tenantId = appConfig.noniusTenant,
            language = AppObservables.currentLanguage.value?.code,
            timeZone = appConfig.timezone,
            name = loaded.entity.name,
            token = user.accessToken,
            appId = loaded.appId,
            translations = Localization.translations(),
            server = AppObservables.build.server.api,
            secondaryColor = hex(theme.colorOverWhite),
            mainColor = hex(theme.mainColor),
            mainTextColor = hex(theme.mainTextColor),
            backgroundColor = hex(theme.bgColor),
            subtitleColor = hex((loaded.config as Configuration).hexSubtitle),
            inactiveColor = hex(theme.inactiveColor),
            pressReaderConfiguration = appConfig.pressReaderConfiguration,
            membershipConfiguration = appConfig.membership,
            coordinates = entity.location?.run { "$latitude,$longitude" },
            unitsOfMeasurement = UnitUtils.getSystem().name,
            additionalConfigs = appConfig.additionalConfigs,
            activateWaze = entity.isWazeActive,
            activateCabify = entity.isCabifyActive,
            activateCityMapper = entity.isCityMapperActive,
            activateUber = entity.isUberActive,
            backendNonius = appConfig.backendNonius,
            is24HourFormat = DateFormat.is24HourFormat(CFApp.storedContext),
            chatUserId = user.serverId,
            showTimeOnGuestBill = appConfig.billItemHasTime,
            hasExpressCheckoutEntity = appConfig.hasExpressCheckout,
            id = entity.contacts.map { Contact(it.id, it.contact, it.descriptionCode, it.refCode) },
            airports = appConfig.airports,
            posVersion = appConfig.posConfig?.version
        )
        MethodChannel(engine.dartExecutor.binaryMessenger, CONFIG_CHANNEL).invokeMethod(SET_CONFIG, gson.toJson(config))
    }.subscribeOn(AndroidSchedulers.mainThread())
}
