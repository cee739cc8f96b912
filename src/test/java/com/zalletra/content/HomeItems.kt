package com.zalletra.content

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.home.HomeActivity
import com.zalletra.home.v2.HorizontalAdapter
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app, waits for home and taps its menu item [name], as a guest does. */
fun AppRun.openFromHome(name: String): AppRun = launch().also { until(HomeActivity::class.java, 60) }.tapHome(name)

/** Taps the menu item [name] of the home screen shown, scrolling its row to it first. */
fun AppRun.tapHome(name: String): AppRun {
    val row = until { a -> a?.window?.decorView?.allViews().orEmpty().any { (it as? RecyclerView)?.adapter.let { it is HorizontalAdapter && it.items.any { i -> i.name == name } } } }!!
            .window.decorView.allViews().first { (it as? RecyclerView)?.adapter.let { it is HorizontalAdapter && it.items.any { i -> i.name == name } } } as RecyclerView
    row.scrollToPosition((row.adapter as HorizontalAdapter).items.indexOfFirst { it.name == name })
    until { row.allViews().any { it is TextView && it.isShown && it.text.toString() == name } }
    clickable(row.allViews().first { it is TextView && it.isShown && it.text.toString() == name }).performClick()
    return this
}

/** The texts the shown text views of the current screen hold. */
fun AppRun.texts(): List<String> =
        current?.window?.decorView?.allViews().orEmpty().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/** Taps the shown text [text] as a finger does: the innermost clickable view under it, or its list row. */
fun AppRun.tap(text: String) {
    see { text in texts() }
    val views = current!!.window.decorView.allViews()
    val label = views.first { it is TextView && it.isShown && it.text.toString() == text }
    val at = Rect().also { label.getGlobalVisibleRect(it) }
    val under = views.lastOrNull { it.hasOnClickListeners() && it.isShown && Rect().let { r -> it.getGlobalVisibleRect(r) && r.contains(at.centerX(), at.centerY()) } }
    if (under != null) {
        under.performClick()
        // A tab tap scrolls its pager, which moves on draw: end the scroll here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        views.filterIsInstance<ViewPager>().forEach { it.computeScroll(); it.computeScroll() }
        return
    }
    var v: View = label
    while (v.parent !is AdapterView<*>) v = v.parent as View
    val list = v.parent as AdapterView<*>
    val position = list.getPositionForView(v)
    list.performItemClick(v, position, list.getItemIdAtPosition(position))
}

/** Waits until [done] holds; says what the screen shows when it does not. */
fun AppRun.see(done: () -> Boolean) {
    try {
        until { done() }
    } catch (e: AssertionError) {
        throw AssertionError("${current?.javaClass?.simpleName} shows ${texts()}, handed out ${outside.map { it.dataString }}", e)
    }
}
