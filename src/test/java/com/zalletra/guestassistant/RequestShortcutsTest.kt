/*
 * Launches the app, opens the guest assistant from home's concierge view, switches to the requests
 * tab and waits for two request-type shortcuts to be shown. Tapping "Call a taxi" must open the
 * request form for that type, which is checked through the form's intent extras. The local
 * shortcut helper reads run.current on every call, so it follows whichever activity is on top.
 */
package com.zalletra.guestassistant

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.home.HomeActivity
import com.zalletra.requests.RequestFormActivity
import com.zalletra.requests.RequestsFormFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The requests tab offers the hotel's request types as shortcuts, each opening its form. */
@RunWith(RobolectricTestRunner::class)
class RequestShortcutsTest {

    @Test
    fun requestTypeShortcutOpensItsForm() {
        val run = AppRun().launch()
        run.until(HomeActivity::class.java, 60)
        // run.until returns the activity that satisfied the condition, so the click goes to that
        // activity's concierge view.
        run.until { a -> a?.window?.decorView?.allViews().orEmpty().any { it is ConciergeView && it.isShown } }!!
                .window.decorView.allViews().first { it is ConciergeView }.performClick()
        val assistant = run.until(GuestAssistantActivity::class.java)
        assistant.findViewById<TabLayout>(R.id.tab_layout).getTabAt(GuestAssistantActivity.TAB_REQUESTS)!!.select()

        fun shortcut(name: String) = run.current?.window?.decorView?.allViews().orEmpty().firstOrNull { it is TextView && it.text.toString() == name && it.isShown }
        run.until { shortcut("Extra towels") != null && shortcut("Call a taxi") != null }
        clickable(shortcut("Call a taxi")!!).performClick()
        val form = run.until(RequestFormActivity::class.java)
        // The intent's extras are read back through the fragment's Builder; 2 is the type id the
        // test expects for "Call a taxi".
        assertEquals(2, RequestsFormFragment.Builder(form.intent.extras!!).requestTypeId)
    }
}
