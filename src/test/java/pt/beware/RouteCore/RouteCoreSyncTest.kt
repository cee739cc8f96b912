package pt.beware.RouteCore

import bolts.Task
import com.google.gson.Gson
import com.renleren.common.utils.FileDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.beware.common.Localization
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Routes come from the content server through MySightApi, RouteCore stores them with their points
 * in the RouteCore database, and reads them back.
 */
@RunWith(RobolectricTestRunner::class)
class RouteCoreSyncTest {

    @get:Rule val content = ContentServerRule()

    /**
     * The sections every sync here asks for, except the deletion test, which syncs COLLECTIONS
     * alone.
     */
    private val allSections = listOf(Route.AppSectionCode.COLLECTIONS, Route.AppSectionCode.PLACES,
            Route.AppSectionCode.LOCAL_EXPERT, Route.AppSectionCode.COLLECTIONS_PLACES)

    /**
     * Waits up to 20 seconds and rethrows a faulted task's error, so a failed sync stops the test
     * with its cause instead of handing back an empty result.
     */
    private fun <T> Task<T>.await(): T {
        assertTrue("task did not finish", waitForCompletion(20, TimeUnit.SECONDS))
        if (isFaulted) throw error
        return result
    }

    @Test
    fun syncStoresRoutesWithTheirPointsAndReadsThemBack() {
        content.core.syncRoutes(allSections, false).await()
        // The expected names below are the Portuguese ones, so the language is set before any name
        // is read.
        Localization.setLanguage("pt")

        val route = RouteCore.getRouteById(1)!!
        assertEquals("Passeio por Alfama", route.name)
        assertEquals(RouteType.sequential, route.getType())
        assertEquals(listOf("Castelo de São Jorge", "Sé de Lisboa", "Praça do Comércio"), route.routePoints.map { it.name })
        assertEquals(3, route.stopCount)
        assertEquals(3, route.line.size)

        val poi: Point = RouteCore.getPointById(21)!!
        assertEquals(1, poi.route.id)
        // The base multimedia URL is the server URL plus media/, and point 21's gallery file
        // viewpoint.png resolves under it.
        assertEquals(content.server.url + "media/", content.core.anyBaseMultimediaUrl)
        assertEquals(content.server.url + "media/viewpoint.png", poi.firstGalleryUrl)
        assertEquals(4.5f, RouteCore.getPointById<RoutePoint>(11)!!.ratings.single().rating)

        assertEquals(listOf(1), RouteCore.getRegularRoutesSorted().map { it.id })
        assertEquals(listOf(3), RouteCore.getLocalExpertRoutes().map { it.id })
    }

    @Test
    fun multimediaOfTheSyncedRoutesIsDownloadedToTheDevice() {
        content.core.syncRoutes(allSections, false).await()
        // Maps each remote multimedia URL to the local file it goes to; until that download runs,
        // the METADATA_DOWNLOADED flag reads false.
        val stuff = content.core.stuffToDownload
        assertTrue(stuff.containsKey(content.server.url + "media/castle.png"))
        assertEquals(false, Metadata.getMetadata().get(RouteCore.METADATA_DOWNLOADED))

        val finished = CountDownLatch(1)
        // The latch is counted down by finished(), and a plain Notification is set back afterwards
        // so this test's latch is not called by later downloads.
        FileDownloader.setNotifier(object : FileDownloader.Notification() {
            override fun finished() = finished.countDown()
        })
        content.core.checkMultimedia(stuff)
        assertTrue(finished.await(20, TimeUnit.SECONDS))
        FileDownloader.setNotifier(FileDownloader.Notification())

        assertTrue(stuff.values.all { it.isFile })
        assertTrue(content.core.stuffToDownload.isEmpty())
        assertEquals(true, Metadata.getMetadata().get(RouteCore.METADATA_DOWNLOADED))
    }

    @Test
    fun routesOfTheSyncedSectionsThatTheServerNoLongerListsAreDeleted() {
        Gson().fromJson("""{"id_route": 9, "appSectionCode": "COLLECTIONS", "version": 1}""", Route::class.java).store()
        Gson().fromJson("""{"id_route": 8, "appSectionCode": "PLACES", "version": 1}""", Route::class.java).store()

        // Route 9 (COLLECTIONS) and route 8 (PLACES) are stored before the sync; syncing only
        // COLLECTIONS drops 9, which the server no longer lists, adds route 1, and leaves 8 alone,
        // giving [1, 8].
        content.core.syncRoutes(listOf(Route.AppSectionCode.COLLECTIONS), false).await()

        assertNull(RouteCore.getRouteById(9))
        assertEquals(listOf(1, 8), content.core.routes.map { it.id }.sorted())
    }

    @Test
    fun syncFaultsAndStoresNothingWhenTheServerCannotBeReached() {
        content.server.stop()
        // Not awaited, since await would rethrow; the task must still complete, faulted, and leave
        // no route stored.
        val failing = content.core.syncRoutes(allSections, false)
        assertTrue(failing.waitForCompletion(20, TimeUnit.SECONDS))
        assertTrue(failing.isFaulted)
        assertTrue(content.core.routes.isEmpty())
    }
}
