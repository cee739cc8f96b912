package com.zalletra.app

import android.content.SharedPreferences
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.CFResult
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.KoinContext
import org.koin.standalone.KoinComponent
import java.util.concurrent.TimeoutException

/**
 * Object that contains the configuration related questions.
 */
object EntityConfig : PrefsHelper, KoinComponent {

    /**
     * Status moves from NotConfigured, through Configured, to Loaded as the subjects that status
     * combines are filled.
     */
    sealed class Status {
        /** No app id has been configured yet. */
        object NotConfigured : Status() {
            override fun toString() = "NotConfigured"
        }

        /**
         * Lets callers read appId from both Configured and Loaded without checking which one they
         * have.
         */
        interface HasAppId {
            val appId: Long
        }

        /** The configuration has at least the .appId. The entityId might be present but not loaded yet */
        data class Configured(override val appId: Long, val entityId: Long?) : Status(), HasAppId

        /**
         * The configuration is completely loaded.
         *
         * An [assignment] might be present.
         */
        data class Loaded(
                override val appId: Long,
                val config: IConfiguration,
                val entity: IEntity,
                val settings: EntitySettingsStatus.EntitySettings,
                val assignment: String? = null
        ) : Status(), HasAppId {
            val entityId: Int
                get() = entity.id.toInt()
        }
    }

    /**
     * Used as the log tag, and blockingGet puts it into timeout messages.
     */
    val TAG = EntityConfig::class.java.simpleName

    /**
     * Read from CFApp.appPreferences on every access instead of being cached.
     */
    override val prefs: SharedPreferences get() = CFApp.appPreferences
    override fun getKoin(): KoinContext = super<KoinComponent>.getKoin()

    override fun reset() = super.reset()

    private const val oldKey = "app_id"
    /**
     * Extension property stored under "appId"; init treats null as nothing stored yet.
     */
    private var SharedPreferences.storedAppId by PrefsHelper.PositiveLongPref("appId")

    /**
     * Seeded with 0L, which status maps to NotConfigured and appId maps to null.
     */
    internal val appIdSubj: BehaviorSubject<Long> by lazy { BehaviorSubject.createDefault(0L) }
    internal val appConfigSubject: BehaviorSubject<Result<IConfiguration?>> by lazy { BehaviorSubject.createDefault(Result.success<IConfiguration?>(null)) }
    /**
     * Like the other subjects, starts with an empty default so combineLatest in status can emit on
     * first subscribe without waiting for every source.
     */
    internal val entitySubject: BehaviorSubject<Result<IEntity?>> = BehaviorSubject.createDefault(Result.success<IEntity?>(null))
    internal val settingsSubject: BehaviorSubject<EntitySettingsStatus> = BehaviorSubject.createDefault(EntitySettingsStatus.NotLoaded)
    internal val assignmentSubject: BehaviorSubject<CFResult<String?>> = BehaviorSubject.createDefault(CFResult.success<String?>(null))

    init {
        // Migrates the app id stored as an int under the old key
        if (prefs.storedAppId == null) try {
            // Only runs when the new key is empty; with the -1 default, a missing or negative old
            // value is skipped and the old key is left in place.
            prefs.getInt(oldKey, -1).takeIf { it >= 0 }?.let {
                prefs.storedAppId = it.toLong()
                prefs.edit().remove(oldKey).apply()
            }
        } catch (e: Exception) {
            // If the old value cannot be read as an int, the key is removed anyway, so a later
            // start finds nothing to move.
            prefs.edit().remove(oldKey).apply()
        }

        // Without this, appIdSubj stays at 0 and a stored id would not appear in status until
        // setNewAppId is called.
        prefs.storedAppId?.let { appIdSubj.onNext(it) }
    }

    /** The current app id, or null when none is set. */
    @JvmStatic
    val appId: Long? get() = appIdSubj.value?.takeIf { it > 0 }

    /**
     * Null when the latest entity result is a failure, is absent, or has an id that is not
     * positive.
     */
    val entityId: Long? get() = entitySubject.value?.getOrNull()?.id?.takeIf { it > 0 }?.toLong()

    /**
     * Skips null entities, so subscribers see nothing until entityDataLoaded receives a non-null
     * entity.
     */
    val entityIdObs: Observable<Int> get() = entitySubject.mapNotNull { it.getOrNull()?.id }

    fun removeConfig() {
        prefs.storedAppId = null
        appIdSubj.onNext(0L)
        // Clearing the configuration stops a later app id from matching stale data.
        appConfigSubject.onNext(Result.success(null))
    }

    fun setNewAppId(newAppId: Long) {
        // Throws IllegalArgumentException for zero or negative ids, which would otherwise read as
        // NotConfigured.
        require(newAppId > 0)
        prefs.storedAppId = newAppId
        appIdSubj.onNext(newAppId)
        // status stays Configured until a configuration whose id matches newAppId is loaded.
        appConfigSubject.onNext(Result.success(null))
    }

    /** Use when data is loaded */
    fun configurationDataLoaded(data: IConfiguration?) = appConfigSubject.onNext(Result.success(data))

    /** Use when data is loaded */
    fun entityDataLoaded(entity: IEntity?) = entitySubject.onNext(Result.success(entity))

    /** Call when the entity settings change */
    fun settingsChanged(settings: EntitySettingsStatus) = settingsSubject.onNext(settings)

    /**
     * Always wrapped as a success; status would turn a failure into a null assignment.
     */
    fun assignmentChanged(assignment: String?) = assignmentSubject.onNext(CFResult.success(assignment))

    /** The current configuration status, replayed to new subscribers. */
    val status: Observable<Status> by lazy {

        // The settings subject gets logging hooks only when canLog is true; otherwise it is used
        // unchanged.
        val settings = settingsSubject.let { if (canLog) it.doOnEach { if (it.isOnNext) Log.d(TAG, "settingsSubject [Next: ${it.value}]") else if (it.isOnError) Log.d(TAG, "settingsSubject [Error: ${it.error}]") else if (it.isOnComplete) Log.v(TAG, "settingsSubject [Completed]") else throw NotImplementedError() } else it }.let { if (canLog) it.doOnDispose { Log.v(TAG, "settingsSubject [Disposed]") } else it }.let { if (canLog) it.doOnSubscribe { Log.v(TAG, "settingsSubject [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") } else it }
        // Re-sending the same assignment does not rerun the combiner.
        val assignments = assignmentSubject.distinctUntilChanged()

        Observables.combineLatest(
                appIdSubj, // 0
                appConfigSubject, // 1
                entitySubject, // 2
                settings, // 3
                assignments // 4
        ) { appId, configurationResult, entityResult, settingsStatus, assignmentResult ->

            val configurationData = configurationResult.getOrNull()
            val entityData = entityResult.getOrNull()
            // Any status other than EntitySettings, such as NotLoaded, becomes null, which rules
            // out Loaded.
            val loadedSettings = settingsStatus as? EntitySettingsStatus.EntitySettings
            val loadedSettingsAppId  = loadedSettings?.appConfig?.id
            Log.d(TAG, "Status appId:$appId, configData:${configurationData?.id}, entityData:${entityData?.id}, settings:$loadedSettingsAppId")

            val assignment = when (assignmentResult) {
                is CFResult.Success -> assignmentResult.value
                is CFResult.Failure -> null
            }

            when {
                // Zero is the subject's default, set again by removeConfig.
                appId <= 0L -> Status.NotConfigured

                // Example: appId 7, a configuration with id 7 and entityId 3, entity id 3, and
                // settings whose appConfig id is 7 give Loaded. If the entity id is 4 instead, the
                // result is Configured(7, 4).
                configurationData != null && appId == configurationData.id.toLong()
                        && entityData != null && entityData.id == configurationData.entityId
                        && loadedSettings != null
                        && loadedSettings.appConfig.id == configurationData.id.toLong()
                      -> Status.Loaded(appId, configurationData, entityData, loadedSettings, assignment)

                else -> Status.Configured(appId, entityData?.id?.toLong())
            }
        }.distinctUntilChanged()
                .doOnSubscribe { Log.r(TAG, "[Subscribe]") }
                .doOnDispose { Log.r(TAG, "[Dispose]") }
                .doOnEach {
                    val line = when {
                        // value is non-null for onNext notifications, so the assertion holds in
                        // this branch.
                        it.isOnNext -> "[Next: ${it.value!!}]"
                        it.isOnError -> "[Error: ${it.error}]"
                        it.isOnComplete -> "[Complete]"
                        else -> throw NotImplementedError()
                    }
                    Log.r(TAG, line)
                }
                .replayingShare()
    }

    /**
     * status uses replayingShare, so each new subscriber first gets the last status; only Loaded
     * values pass through here.
     */
    val loadedStatus: Observable<Status.Loaded> get() = status.mapNotNull { it as? Status.Loaded }

    /** Returns the first [Status.Loaded] that gets emitted */
    val onceLoaded: Single<Status.Loaded> get() = loadedStatus.firstOrError()

    /**
     * Blocks until the first [Status.Loaded] is emitted.
     * Returns null if that fails or times out.
     */
    val blockingGet: Status.Loaded?
        get() {
            val duration = CFDuration(1, 13)
            // Blocks the calling thread until the first Loaded arrives or the timeout passes.
            // toMaybe plus onErrorComplete turns any error, including the timeout, into an empty
            // result, so the getter returns null.
            return status.mapNotNull { it as? Status.Loaded }.firstOrError()
                    .timeout(duration.getLongValue(), duration.asTimeUnit)
                    .onErrorResumeNext(Function<Throwable, Single<Status.Loaded>> { t ->
                        var throwable = t
                        if (t is TimeoutException) {
                            // Replaces the "The source" prefix in RxJava's timeout message with
                            // this property's name; the code assumes the message is non-null.
                            throwable = TimeoutException(t.message!!.replaceFirst("The source", "$TAG.blockingGet"))
                        }
                        Single.error<Status.Loaded>(throwable)
                    }).toMaybe().onErrorComplete().blockingGet()
        }
}
