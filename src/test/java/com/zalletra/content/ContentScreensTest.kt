package com.zalletra.content

import com.zalletra.app.allViews
import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalletra.app.AppRun
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.collections.CollectionListActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.home.HomeActivity
import com.zalletra.home.v2.HorizontalAdapter
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.maps.MySightMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The content screens, each opened from the home screen as a user does, showing what the content
 * server serves for the sample hotel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentScreensTest {


    private fun texts(a: Activity?): List<String> = a?.window?.decorView?.let { d ->
        d.allViews().filter { it is TextView && it.isShown && it.getGlobalVisibleRect(Rect()) }.map { (it as TextView).text.toString() }.toList()
    } ?: emptyList()

    /** Taps the shown text [text] as a finger would: the innermost clickable view under it, or its list row. */
    private fun tap(run: AppRun, text: String) {
        run.until { a -> texts(a).contains(text) }
        val label = run.current!!.window.decorView.allViews().first { it is TextView && it.isShown && it.getGlobalVisibleRect(Rect()) && it.text.toString() == text }
        val at = Rect().also { label.getGlobalVisibleRect(it) }
        var v: View = label
        while (true) {
            val under = v.allViews().lastOrNull { it.hasOnClickListeners() && it.isShown && Rect().let { r -> it.getGlobalVisibleRect(r) && r.contains(at.centerX(), at.centerY()) } }
            if (under != null) { under.performClick(); settle(run); return }
            val parent = v.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            v = parent as View
        }
    }

    /** Ends the page scroll a tab tap started (the pager moves on draw, which no screen runs here). */
    private fun settle(run: AppRun) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        run.current?.window?.decorView?.let { d -> d.allViews().filterIsInstance<ViewPager>().toList().forEach { it.computeScroll(); it.computeScroll() } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until the screen shows all of [text], and [not] none of [not]; says what it shows if it doesn't. */
    private fun see(run: AppRun, text: List<String>, not: List<String> = emptyList()) {
        try {
            run.until { texts(it).containsAll(text) && texts(it).none { t -> t in not } }
        } catch (e: AssertionError) {
            throw AssertionError("${run.current?.javaClass?.simpleName} shows ${texts(run.current)}", e)
        }
    }

    /** Taps the home menu item named [name], scrolling its row to it first. */
    private fun tapHomeItem(run: AppRun, name: String) {
        run.until { a -> a?.window?.decorView?.let { d -> d.allViews().any { (it as? RecyclerView)?.adapter.let { it is HorizontalAdapter && it.items.any { i -> i.name == name } } } } == true }
        val list = run.current!!.window.decorView.allViews().first { (it as? RecyclerView)?.adapter.let { it is HorizontalAdapter && it.items.any { i -> i.name == name } } } as RecyclerView
        list.scrollToPosition((list.adapter as HorizontalAdapter).items.indexOfFirst { it.name == name })
        tap(run, name)
    }

    private fun home(): AppRun = AppRun().launch().also { it.until(HomeActivity::class.java, 60) }

    /** Waits for the screen [type] showing all of [text], and none of [not]. */
    private fun <T : Activity> shows(run: AppRun, type: Class<T>, vararg text: String, not: List<String> = emptyList()): T =
            run.until(type).also { see(run, text.toList(), not); savePicture(it, "screens") }

    @Test
    fun placesListOpensDetailAndKeepsFavourites() {
        val run = home()
        tapHomeItem(run, "Places")
        // The sample hotel has no ads: no sponsored bar over the list.
        val places = shows(run, PlacesActivity::class.java, "All", "Favourites", "Top", "Food", "Views", "Tasca do Chico", "Santa Luzia viewpoint",
                not = listOf(t("Label_wdaa_sponsored")))
        tap(run, "Tasca do Chico")
        val detail = shows(run, ContentDetailActivity::class.java, "Tasca do Chico", "Fado and grilled sardines.")
        detail.window.decorView.allViews().filterIsInstance<PlaceHeaderView>().first().button.performClick()
        detail.finish()
        run.until { it === places }
        tap(run, "Food")
        tap(run, "Favourites")
        see(run, listOf("Tasca do Chico"), not = listOf("Santa Luzia viewpoint"))
    }

    @Test
    fun agendaListsEventsAndFiltersByCategory() {
        val run = home()
        tapHomeItem(run, "Events")
        shows(run, AgendaActivity::class.java, "Fado night", "Sunday market")
        // Turned, as a phone is: the activity is made again from its saved state.
        run.controllers.last { it.get() is AgendaActivity }.recreate()
        tap(run, "Markets")
        see(run, listOf("Sunday market"), not = listOf("Fado night"))
        tap(run, "Sunday market")
        shows(run, ContentDetailActivity::class.java, "Sunday market")
    }

    @Test
    fun collectionsAndLocalExpertListRoutes() {
        val run = home()
        tapHomeItem(run, "Collections")
        shows(run, CollectionListActivity::class.java, "Alfama walk")
        tap(run, "Alfama walk")
        shows(run, ContentDetailActivity::class.java, "Alfama walk")
        run.current!!.finish()
        run.until { it is CollectionListActivity }!!.finish()
        run.until { it is HomeActivity }
        tapHomeItem(run, "Local expert")
        shows(run, LocalExpertActivity::class.java, "Tips from the concierge")
    }

    @Test
    fun hotelLogoOpensEntityDetailWithContacts() {
        val run = home()
        run.current!!.findViewById<View>(com.zalletra.R.id.logo_image).performClick()
        shows(run, EntityDetailActivity::class.java, "Hotel Miradouro")
        tap(run, "Contacts")
        see(run, listOf("+351 218 000 000", "reception@miradouro.example"))
    }

    @Test
    fun genericScreenShowsItsViewsAsTabs() {
        val run = home()
        tapHomeItem(run, "Discover")
        shows(run, GenericActivity::class.java, "About", "Contacts", "Highlights")
        tap(run, "Highlights")
        see(run, listOf("Rooftop bar"))

        // A row that showed the bookable spa and is reused for the bar drops its booking button.
        // (Row 0 of the list is its header; the bar and the spa follow.)
        val list = run.current!!.window.decorView.allViews().filterIsInstance<RecyclerView>().first { it.adapter?.itemCount == 3 }
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(list, adapter.getItemViewType(2))
        adapter.bindViewHolder(row, 2)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(com.zalletra.R.id.book_btn).visibility)
        adapter.bindViewHolder(row, 1)
        assertEquals(View.GONE, row.itemView.findViewById<View>(com.zalletra.R.id.book_btn).visibility)
    }

    @Test
    fun placesMapOpensOverTheList() {
        val run = home()
        tapHomeItem(run, "Places")
        val places = shows(run, PlacesActivity::class.java, "Tasca do Chico")
        places.findViewById<View>(com.zalletra.R.id.right_button).performClick()
        run.until { places.supportFragmentManager.fragments.any { it is MySightMapFragment && it.isAdded } }
        assertSame(places, run.current)
    }
}
