/*
 * Runs an ordered list of sync steps as one chained Bolts task, optionally followed by a
 * multimedia download phase, and reports progress through an optional BehaviorSubject. syncV2
 * builds the full step list and quickSyncB2B runs translations only; both hand their list to
 * performSync. Each step is a named SyncTask whose lambda starts its work when the chain reaches
 * it. A step whose task fails is timed and logged, but the chain still moves on to the next step.
 * When images are downloaded, the steps fill the first half of the progress range and
 * FileDownloader callbacks fill the second half.
 */
package com.zalletra.services

import android.os.SystemClock
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.utils.FileDownloader
import com.renleren.common.utils.Log
import com.renleren.common.utils.TaskUtils
import com.zalletra.ads.AdLoader
import com.zalletra.app.EntitySettingsRepository
import com.zalletra.common.Analytics
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.interactors.RouteInteractor
import com.zalletra.toTask
import com.zalletra.util.TimeUtils
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.get
import org.koin.standalone.inject
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

object Sync : KoinComponent {

    private val entitySettings by inject<EntitySettingsRepository>()

    @JvmStatic
    fun syncV2(downloadImages: Boolean, percentageObservable: BehaviorSubject<Double>? = null): Task<Void> {
        // Steps run one after another in this list order.
        var synctasks = listOf(
                SyncTasks.SyncEntity,
                SyncTasks.SyncNearby,
                SyncTasks.SyncEvents,
                SyncTasks.SyncTranslations,
                SyncTasks.SyncRoutes,
                SyncTasks.SyncTimeZone)
        // The configuration fetch is put first when the stored configuration's id differs from
        // Registry.appId, so it finishes before any other step starts.
        if (ConfigurationManager.getConfiguration()?.id != Registry.appId) synctasks = listOf<SyncTask>(SyncTasks.SyncConfiguration) + synctasks
        return performSync(downloadImages, percentageObservable, synctasks)
    }

    //funcao para ir buscar todas as routes
    @JvmStatic
    fun fetchRoutes(): Task<Void> {
        val sections = listOf(
                Route.AppSectionCode.COLLECTIONS_PLACES,
                Route.AppSectionCode.PLACES,
                Route.AppSectionCode.LOCAL_EXPERT,
                Route.AppSectionCode.COLLECTIONS)
        // Delegates to RouteInteractor.syncRoutes with these four sections.
        return get<RouteInteractor>().syncRoutes(sections, false)
    }


    @JvmStatic
    fun quickSyncB2B(percentageObservable: BehaviorSubject<Double>? = null): Task<Void> {
        return performSync(false, percentageObservable, listOf(SyncTasks.SyncTranslations))
    }

    private fun performSync(downloadImages: Boolean,percentageObservable: BehaviorSubject<Double>?, syncTasks: List<Sync.SyncTask>): Task<Void> {
        // This is the share of the progress range given to the sync steps: half when a download
        // phase follows, otherwise all of it.
        val downloadblock: Double =if (downloadImages) 0.5 else 1.0

        val total = syncTasks.count()
        // For example, seven steps with images give 0.5/7 ≈ 0.071 per step, and six steps without
        // images give 1/6 per step.
        val blocksSize = downloadblock/total

        //ir correndo todas as tasks
        var task = Task.forResult<Unit>(null)
        syncTasks.forEach { st ->
            task = task.onSuccessTask {
                // Progress grows when a step starts, not when it ends, and is added to the
                // subject's current value (0.0 if it has none).
                if (percentageObservable != null) percentageObservable.onNext((percentageObservable.value ?: 0.0) + blocksSize)
                Log.i("SYNC", "STARTING  " + st.name)

                val starttime = SystemClock.uptimeMillis()
                // continueWith turns the step's outcome into a success, so the next onSuccessTask
                // still runs after a failed step.
                st.task().continueWith<Unit> {
                    val time = SystemClock.uptimeMillis() - starttime

                    if (it.error != null) {
                        StandAloneContext.getKoin().koinContext.get<Analytics>().time("LOADING", "SYNC_TASK", st.name + "_ERROR", time)
                        Log.w("SYNC", "Error on ${st.name} [$time ms] -> SYNC Error on ${st.name} [$time ms]", it.error)
                    } else {
                        StandAloneContext.getKoin().koinContext.get<Analytics>().time("LOADING", "SYNC_TASK", st.name, time)
                        Log.i("SYNC", "COMPLETED ${st.name} [$time ms] ")
                    }
                }
            }
        }

        if (!downloadImages) return task.makeVoid()
        // continueWithTask runs whether or not the chain faulted.
        return task.continueWithTask<Void> {
            val stuffToDownload = RouteCore.getCore().stuffToDownload
            if (stuffToDownload.isEmpty()) {
                if (percentageObservable != null) {
                    percentageObservable.onNext(1.0)
                }
                Task.forResult(null)
            } else {
                val completionSource = TaskCompletionSource<Void>()
                FileDownloader.setNotifier(object : FileDownloader.Notification() {
                    // Holds the largest queue count seen so far, so the ratio below stays between
                    // 0 and 1.
                    private var downloads: Double = 0.toDouble()

                    override fun start(downloads: Int) {
                        this.downloads = downloads.toDouble()
                    }

                    override fun queueUpdate(i: Int) {
                        if (downloads < i) {
                            downloads = i.toDouble()
                        }
                        if (percentageObservable != null) {
                            // With downloads at 10 and i at 4, this sends (10−4)/10·0.5+0.5 = 0.8
                            // when downloadblock is 0.5.
                            percentageObservable.onNext((downloads - i) / downloads * downloadblock + downloadblock)
                        }
                    }

                    override fun finished() {
                        if (percentageObservable != null) {
                            percentageObservable.onNext(1.0)
                        }
                        // Resetting the notifier stops later downloads from sending progress to
                        // this subject or completing this source a second time.
                        FileDownloader.setNotifier(FileDownloader.Notification())
                        completionSource.setResult(null)
                    }
                })
                // The notifier is registered before the download starts, so no callback is missed.
                RouteCore.getCore().checkMultimedia(stuffToDownload)
                completionSource.task
            }
        }
    }


    /**
     * The name is used in log lines and as the analytics key. The lambda runs only when
     * performSync reaches this step, so each sync run starts fresh work.
     */
    open class SyncTask (val name: String, val task: () -> Task<*>)
    sealed class SyncTasks {
        object SyncConfiguration : SyncTask( "Configuration", {ConfigurationManager.fetchConfiguration()} )
        object SyncRoutes : SyncTask("Routes", { TaskUtils.ignoreTask(fetchRoutes()) })
        object SyncNearby : SyncTask ("Nearby", { NearByPoint.fetch() })
        /**
         * The entity settings refresh is called first, and the task from
         * EntityRepository.fetchEntity() becomes the step's result.
         */
        object SyncEntity : SyncTask ("Entity", { Sync.get<EntitySettingsRepository>().refresh(); EntityRepository.fetchEntity() })
        object SyncTranslations : SyncTask ("Translations", { RouteCore.getCore().onlineAppTranslations })
        object SyncEvents : SyncTask ("Events", { EventFacade.fetch() })
        object SyncZalleTraPhone : SyncTask ("ZalleTraPhone", { GuestHelper.get().additionSyncTask() })
        object SyncAds : SyncTask ("Ads", { AdLoader.loadCacheAndNetwork(Localization.getCurrentLanguage()).toTask() })
        object SyncTimeZone : SyncTask ("TimeZone", { TimeUtils.updateTimeZone().toTask() })
    }
}
