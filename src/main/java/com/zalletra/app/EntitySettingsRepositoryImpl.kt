/*
 * Keeps the current entity's app configuration settings, fetched from a remote service and cached
 * in a JSON file store. Each refresh call pushes a signal into a subject. A lazily started
 * persistent stream combines that signal with the entity id, fetches settings for that id and
 * passes each result to EntityConfig. When online, the network result races a cache read held back
 * by five seconds, so the cache only wins when the service is slow. When offline, the cache is
 * read directly.
 */
package com.zalletra.app

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.gson.reflect.TypeToken
import com.zalletra.api.ApiApiInterface
import com.zalletra.api.AppConfigurationDTO
import com.zalletra.guestuapi.DeviceApiClient
import com.zalletra.serializeutils.JSONFileStore
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class EntitySettingsRepositoryImpl(
    private val apiClient: DeviceApiClient
) : EntitySettingsRepository {

    companion object {
        private val TAG = EntitySettingsRepositoryImpl::class.java.simpleName
    }

    /**
     * A PublishSubject drops values that arrive with no subscriber, so refresh signals only take
     * effect once refreshObservable has subscribed.
     */
    private val trigger: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Built on first use and keyed by the DTO's canonical class name.
     */
    private val store: JSONFileStore<AppConfigurationDTO> by lazy {
        val canonicalName = AppConfigurationDTO::class.java.canonicalName!!
        val type = object : TypeToken<AppConfigurationDTO>() {}.type
        JSONFileStore(canonicalName, type)
    }

    /**
     * Returns NotLoaded at once for id -1. Otherwise it returns the first settings value from
     * either source, and fails if the stream ends without one.
     */
    private fun fetchSettingsForId(id: Long): Single<out EntitySettingsStatus> {
        // An id of -1 means there is no entity to load settings for
        return if (id != -1L) AppObservables.system.internetConnected.concatMap { networkActive: Boolean ->
            if (networkActive) {     // Call service
                val fresh: Observable<AppConfigurationDTO> = loadFresh(id).toObservable().logObs("fetchSettingsForId-fresh")
                // Read cache
                val cached: Observable<AppConfigurationDTO> = store.readMaybe().toObservable()
                    .filter { it.id == id }
                    // Make sure it takes at least 5 seconds before allowing the cache to be passed forward.
                    .delay(5, TimeUnit.SECONDS).logObs("fetchSettingsForId-cache")
                // Whichever source emits first is kept by firstOrError. If the service answers in
                // 2 seconds, that answer wins. If it takes 8 seconds, the cached copy emitted
                // after the 5 second delay wins instead.
                Observable.mergeArray(fresh, cached)
            } else {  // No network active
                store.readMaybe().toObservable().logObs("fetchSettingsForId-cache")
            }
        }.logObs("fetchSettingsForId").firstOrError().map { EntitySettingsStatus.EntitySettings(it) }
        else Single.just(EntitySettingsStatus.NotLoaded)

    }

    private val service: ApiApiInterface by lazy { apiClient.createService(ApiApiInterface::class.java) }
    /**
     * Successful responses are written to the store before being passed on, so a later offline or
     * cached read sees them.
     */
    private fun loadFresh(id: Long): Single<AppConfigurationDTO> = service.Entities_GetAppConfigurations(id).doOnSuccess { store.write(it) }.retryWithInternet(TAG, "Retrying Observable", TimeUnit.SECONDS)

    override val hasCache: Boolean
        get() {
            // Reading the flag also starts a background update as a side effect.
            refresh()
            return store.probablyHasCache
        }

    private val refreshObservable: Disposable by lazy {
        // throttleFirst lets one trigger through and then drops further triggers for 5 seconds.
        // combineLatest emits only after both inputs have produced a value, and again when the id
        // changes. switchMapSingle drops an in-flight fetch when a newer pair arrives, and retry
        // resubscribes after any error.
        var completable = Observables.combineLatest(this.trigger.throttleFirst(5, TimeUnit.SECONDS), entityId())
            .logObs("refreshObservable1")
            .map { (_, id) -> id }
            .switchMapSingle({ id -> fetchSettingsForId(id) })
            .doOnNext { settings -> EntityConfig.settingsChanged(settings) }
            .ignoreElements()
            .doOnError { logError("Persistent Observable", it) }
            .retry()
        if (canLog) completable = completable.doOnSubscribe { logSubscribe("Persistent Observable") }
        if (canLog) completable = completable.doOnDispose { Log.v(TAG, "Persistent Observable [Disposed]") }
        completable.subscribe(
            { Log.d(TAG, "Persistent Observable: completed") },
            { logError("Persistent Observable", it) }
        )
    }

    private fun entityId() = EntityConfig.status
        .mapNotNull {
            when (it) {
                is EntityConfig.Status.Configured -> it.entityId ?: -1L
                // The -1 here is the same value fetchSettingsForId treats as having no entity.
                EntityConfig.Status.NotConfigured -> -1L
                is EntityConfig.Status.Loaded -> it.entity.id.toLong()
            }
        }

    override fun refresh() {
        // Reading the property runs the lazy initializer, which subscribes the persistent stream
        // before the trigger fires.
        refreshObservable.isDisposed
        Log.i(TAG, "refresh")
        trigger.onNext(Unit)
    }

    // Logs every event, disposal and subscription of the stream when logging is enabled
    private fun <T> Observable<T>.logObs(msg: String): Observable<T> {
        // Returns the stream unwrapped when logging is off, so no logging operators are added.
        if (!canLog) return this
        var observable = doOnEach { notification ->
            when {
                notification.isOnNext -> Log.d(TAG, "$msg [Next: ${notification.value}]")
                notification.isOnError -> Log.d(TAG, "$msg [Error: ${notification.error}]")
                notification.isOnComplete -> Log.v(TAG, "$msg [Completed]")
                else -> TODO()
            }
        }
        if (canLog) observable = observable.doOnDispose { Log.v(TAG, "$msg [Disposed]") }
        if (canLog) observable = observable.doOnSubscribe { logSubscribe(msg) }
        return observable
    }

    private fun logSubscribe(msg: String) {
        Log.v(TAG, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
    }

    private fun logError(msg: String, e: Throwable) {
        // Each inner exception of a CompositeException is logged on its own line with its stack
        // trace.
        if (e is CompositeException) {
            Log.w(TAG, "$msg: error: ${e.message}")
            for (inner in e.exceptions) {
                Log.w(TAG, "  \\--> $msg: error ${inner.message}", inner)
            }
        } else {
            Log.w(TAG, "$msg: error: $e", e)
        }
    }
}
