/*
 * Shows one request's chat screen under a nav bar whose title tracks the request. onCreate reads a
 * positive request id from the intent, or finishes the activity if there is none. It then sets a
 * back button and adds a RequestChatFragment for that id. Between onStart and onStop, the activity
 * subscribes to the fragment's request stream and rebuilds the title from each emitted request.
 * The subscription depends on chatFragment, which is assigned in onCreate only when the id is
 * valid.
 */
package com.zalletra.guestassistant.requests

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.zalletra.StandardButtons
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class RequestDetailsActivity : AppCompatActivity() {
    companion object {
        private val TAG = RequestDetailsActivity::class.java.simpleName
        const val REQUEST_ID = "r_id"
    }

    /**
     * Holds the title subscription made in onStart; onStop disposes it, so only one runs per
     * started period.
     */
    var disposable: Disposable? = null

    /**
     * getLongExtra falls back to -1 when the extra is absent, and any value of 0 or below becomes
     * null. For example, 0 gives null and 42 gives 42.
     */
    private val requestId: Long? by lazy { intent.getLongExtra(REQUEST_ID, -1).let { if (it > 0) it else null } }

    /**
     * Assigned only on the valid-id path of onCreate; subscribeBadge reads it.
     */
    private lateinit var chatFragment: RequestChatFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_details)

        val id = requestId
        // Without an id there is nothing to show, so the activity warns and finishes before any
        // nav bar or fragment setup.
        if (id == null) {
            Log.w(TAG, "MISSING r_id!")
            finish()
            return
        }

        initNavBar()

        chatFragment = RequestChatFragment.newInstance(id)
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_placeholder, chatFragment)
            .commit()
    }

    private fun initNavBar() {
        val bar = findViewById<NavBar>(R.id.nav_bar)

        bar.setLeftButton(StandardButtons().backButton)

        // Without a visible button on the right, add a space there to keep the title centered
        if (!bar.rightButton.isVisible) bar.setSpaceOnRight()
    }

    /**
     * For each emitted request, builds a title from the translated name. When the request has a
     * state, it adds a second line with the upper-cased translated state label, set bold at 0.75
     * of the normal size. For example, a working request shows its name, then its label in small
     * bold capitals.
     */
    private fun subscribeBadge() {
        disposable = chatFragment.requestObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { request ->
                    val navBarTitle = SpannableStringBuilder()
                            .append(request.getTranslatedName)
                            .also { builder ->
                                request.state?.also { state ->
                                    builder.append("\n")
                                    // Both offsets are taken after the newline, so each span
                                    // covers only the appended label.
                                    val start = builder.length
                                    val start2 = builder.length
                                    builder.append(t(state.label).toUpperCase())
                                    builder.setSpan(StyleSpan(Typeface.BOLD), start2, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                    builder.setSpan(RelativeSizeSpan(0.75F), start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                }
                            }
                            .let { SpannedString(it) }
                    findViewById<NavBar>(R.id.nav_bar).setTitle(navBarTitle)
                }
                .subscribeErrors(TAG, "initNavBar")
    }

    override fun onStart() {
        super.onStart()
        subscribeBadge()
    }

    override fun onResume() {
        super.onResume()
        GuestAssistantAnalytics.analytics.screen(this, "GUEST_ASSISTANT_" + "REQUEST_DETAILS")
    }

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
    }
}
