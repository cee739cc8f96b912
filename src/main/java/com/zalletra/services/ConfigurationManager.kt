/*
 * Keeps the app's Configuration in memory, backed by a single database row, and publishes each
 * assignment of it through a BehaviorSubject. getConfiguration loads the stored row lazily, while
 * tryFetchConfiguration and fetchConfiguration request a fresh one from the API.
 * processFetchedConfig then persists that configuration, its request and rating types, and its
 * translations before it publishes the result. Every write goes through the private configuration
 * setter, which feeds the subject and EntityConfig. The theme updater, subscribed when the object
 * is initialized, turns each non-null value into a new AppTheme.
 */
package com.zalletra.services

import android.graphics.Color
import bolts.Task
import com.renleren.common.BaseDatabase
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.AppTheme
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.screens.model.AppScreen
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.subjects.BehaviorSubject
import java.sql.SQLException
import pt.beware.common.Localization

object ConfigurationManager {

    private val TAG = ConfigurationManager::class.java.simpleName

    /**
     * Replays the latest Result to late subscribers; clearing emits Result.success(null) rather
     * than completing.
     */
    val subject: BehaviorSubject<Result<Configuration?>> = BehaviorSubject.create()

    /**
     * Subscribed eagerly at object initialization, so theme updates start before any outside
     * subscriber exists. The subscribe log is attached only when canLog is true, and a
     * CompositeException is logged once per inner cause.
     */
    private val themeUpdater: Disposable = subject.doOnNext{onThemeConfiguration(it)}.let { if(canLog) it.doOnSubscribe {
            Log.v(TAG, "theme on Config" + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
        } else it }.subscribe(
            { },
            { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "theme on Config" + ": error: " + e.message)
                    e.exceptions.forEach {
                        Log.w(TAG, "  \\--> " + "theme on Config" + ": error " + it.message, it)
                    }
                } else {
                    Log.w(TAG, "theme on Config" + ": error: " + e, e)
                }
            },
            { Log.d(TAG, "theme on Config" + ": completed") }
        )

    /**
     * Every assignment, including null from clear or an empty table, notifies the subject and
     * EntityConfig.
     */
    private var configuration: Configuration? = null
        set(value) {
            field = value
            subject.onNext(Result.success(value))
            EntityConfig.configurationDataLoaded(value)
        }

    /**
     * Null results are skipped, so clearing the configuration leaves the current theme in place.
     */
    private fun onThemeConfiguration(result: Result<Configuration?>) {
        result.getOrNull()?.let {
            AppTheme(
                bgColor = it.hexBackground,
                mainColor = it.hexMain,
                colorOverWhite = it.hexSecondary,
                mainTextColor = it.hexMainText,
                inactiveColor = it.hexInactive
            ).let { AppObservables.appTheme.onNext(it) }
        }
    }

    @JvmStatic
    fun getConfiguration(): Configuration? {
        // On a miss the table is queried again on every call, and each miss re-emits null through
        // the setter.
        if (configuration != null) return configuration

        val configurationAccess = BaseDatabase.getRTDao(Configuration::class.java)
        configuration = try {
            configurationAccess.queryForAll().firstOrNull()
        } catch (e: Exception) {
            // A read failure wipes the table so that the next fetch starts from an empty store.
            // Delete errors are only logged, and the logged message is cut to 200 characters.
            try {
                Log.i(TAG, "Clearing the Configuration table [" + e.message?.take(200) + ']')
                configurationAccess.deleteBuilder().delete()
            } catch (ex: SQLException) {
                Log.w(TAG, ex)
            }
            null
        }

        return configuration
    }

    @JvmStatic
    fun clear() {
        configuration = null
        Registry.translationsHashCode = null
    }

    fun tryFetchConfiguration(): Task<Configuration?> {
        // Online, the network is always used, even when a cached value exists. Offline, the stored
        // configuration is returned, or a NotConnectedException if there is none.
        return if (NetworkingUtils.isConnectedToANetwork()) {
            fetchConfiguration()
        } else {
            getConfiguration()?.let {
                Task.forResult(it)
            } ?: Task.forError(NetworkingUtils.NotConnectedException())
        }
    }

    fun fetchConfiguration(): Task<Configuration?> {
        val configurationAccess = BaseDatabase.getRTDao(Configuration::class.java)

        // Clear existing data
        if (configurationAccess.countOf() <= 0 && configuration != null) {
            // Memory still holds a configuration although its row is gone, so both it and the
            // translations hash are dropped. Dropping the hash forces translations to be re-stored
            // after the fetch.
            configuration = null
            Registry.translationsHashCode = null
        }

        // onSuccess runs processing only when the API task succeeds; failures and cancellation
        // pass through unchanged.
        return API.configuration.onSuccess {
            processFetchedConfig(it.result)
        }
    }

    private fun processFetchedConfig(data: ConfigurationData): Configuration? {
        Log.i(TAG, "" + data.configuration)
        val (entityConfig, application, screens, requestTypes, ratingTypes, languages) = data.configuration

        // When languages are listed, translations are trimmed to them first, so the hash computed
        // later covers only the kept languages.
        if (languages.isNullOrEmpty()) {
            CodeUtils.ltoast("NO LANGUAGES SET!")
        } else {
            data.translations.retainLanguages(languages)
        }

        // Registry.appId must already be set, otherwise this throws. It becomes the
        // Configuration's id.
        val newConfig = convertJsonConfToDb(Registry.appId!!, entityConfig, application, screens, languages)

        // Store the new configuration
        val configurationAccess = BaseDatabase.getRTDao(Configuration::class.java)
        configurationAccess.createOrUpdate(newConfig)
        // createOrUpdate followed by deleteOthers leaves exactly one row, which is what
        // firstOrNull in getConfiguration relies on.
        configurationAccess.deleteOthers(newConfig)

        // Store and keep the ratingTypes
        if (GuestHelper.get().showPlaceRatings()) {
            ratingTypes.forEach { it.configuration = newConfig }
            val ratingTypesAccess = BaseDatabase.getRTDao(RatingTypes::class.java)
            ratingTypesAccess.store(ratingTypes)
        }

        // Store and keep the requestTypes
        requestTypes.forEach { it.configuration = newConfig }
        val requestTypesAccess = BaseDatabase.getRTDao(RequestType::class.java)
        requestTypesAccess.store(requestTypes)

        // The object cache is dropped and newConfig is re-read from the database before it is
        // published.
        configurationAccess.clearObjectCache()
        configurationAccess.refresh(newConfig)

        configuration = newConfig

        // Store language hashcode and allow translation refreshing
        updateTranslations(data)

        Log.put(TAG, "Configuration", configuration!!.toString())
        return configuration
    }

    private fun updateTranslations(data: ConfigurationData) {
        // The old hash counts as null when Localization holds no "Configuration" translations,
        // which forces a re-store even if the hashes match.
        val oldTranslationsHashCode = Registry.translationsHashCode.takeUnless { !Localization.hasTranslationsForConnection("Configuration") }

        val newTranslationsHashCode = data.translations.hashCode()

        Log.i(TAG, "TRANSLATIONS HASH OLD: $oldTranslationsHashCode")
        Log.i(TAG, "TRANSLATIONS HASH NEW: $newTranslationsHashCode")

        // If we don't have translations, or the hashcode has changed
        if (oldTranslationsHashCode == null || oldTranslationsHashCode != newTranslationsHashCode) {
            // delete current translations
            Localization.deleteTranslationsForConnection("Configuration")
            // store new translations
            data.translations.store("Configuration")
            // The hash is saved only after store completes, so if storing throws, the next fetch
            // tries again.
            Registry.translationsHashCode = newTranslationsHashCode
        }
    }

    private fun convertJsonConfToDb(id: Int, entity: ConfigurationEntity, app: ConfigurationApplication, screens: List<AppScreen>, availableLanguages: List<String>): Configuration {
        val entityId: Int = entity.id
        val nameCode: String? = entity.nameCode
        val descriptionCode: String? = entity.descriptionCode
        val entityTypeId: Int = entity.entityTypeId
        val logoBC: String? = entity.logoBC
        val logoSC: String? = entity.logoSC
        val applicationId: Int = app.id
        // A missing color, or one that Color.parseColor rejects (runCatching swallows the
        // exception), falls back to a fixed ARGB default. For example, "#FF0000" gives 0xFFFF0000,
        // while "xyz" gives 0xFF242325. toInt keeps the bits, so the result is a negative Int.
        val colorBackground: Int = app.hexBackground?.let { kotlin.runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFF242325.toInt()
        val colorMain: Int = app.hexMain?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFFEB645B.toInt()
        val colorText: Int = app.hexMainText?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFF808080.toInt()
        val colorSecondary: Int = app.hexSecondary?.let{ runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFFFFFFFF.toInt()
        val colorSubtitle: Int = app.hexSubtitle?.let{ runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFF878585.toInt()
        val colorInactive: Int = app.hexInactive?.let{ runCatching { Color.parseColor(it) }.getOrNull() } ?: 0xFFFFFFFF.toInt()
        val multimediaBackground = app.multimediaBackground
        val multimediaSplashScreen = app.multimediaSplashScreen
        // Screens are copied into a new ArrayList, and languages are joined with commas, so
        // ["en","pt"] is stored as "en,pt".
        return Configuration(
            id,
            entityId,
            nameCode,
            descriptionCode,
            entityTypeId,
            logoBC,
            logoSC,
            applicationId,
            colorBackground,
            colorMain,
            colorText,
            colorSecondary,
            colorSubtitle,
            colorInactive,
            multimediaBackground,
            multimediaSplashScreen,
            ArrayList(screens),
            availableLanguages.joinToString(",")
        )
    }
}
