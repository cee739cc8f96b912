/*
 * Activity that shows a registration web page in a WebView under a navigation bar with a back
 * button. onCreate sets the layout, then configures the bar, then the WebView. The WebView keeps
 * every link it is asked to follow inside itself, and a progress bar stays visible until a page
 * finishes loading. onResume reports a screen view to analytics each time the activity comes to
 * the front.
 */
package com.zalletra.checkinpestana.pestana_webview

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.setGone
import com.zalletra.StandardButtons
import com.zalletra.setElevation
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.checkinnonius.R
import com.zalletra.guestassistant.GuestAssistantAnalytics

class PestanaWebCreateAccount : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because both setup methods look up their views in it by
        // id.
        setContentView(R.layout.create_account_pestana)
        setupTopBar()
        setupWebView()
    }

    override fun onResume() {
        super.onResume()
        GuestAssistantAnalytics.analytics.screen(this, "STAYS_" + "ONLINE_CHECKIN")
    }

    private fun setupWebView() {
        // The spinner is shown once here and is hidden by onPageFinished; nothing here shows it
        // again on later navigations.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.setAllowFileAccess(false)
        webView.settings.apply {
            allowFileAccess = false
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            setAppCacheEnabled(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            // mixedContentMode only exists from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        webView.webViewClient = object : WebViewClient() {
            // Older WebView versions call this String overload and newer ones call the
            // WebResourceRequest overload below. Both load the target into the same WebView and
            // return true, which tells WebView the app has handled the navigation itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                findViewById<WebView>(R.id.webview).loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                findViewById<WebView>(R.id.webview).loadUrl(request.url.toString())
                return true
            }

            // This runs for every page that finishes loading, so the spinner is marked gone after
            // the first page at the latest.
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ProgressBar>(R.id.progressBar).setGone(true)
            }
        }
        findViewById<WebView>(R.id.webview)
            .loadUrl("https://secure.hotelgroup.example/en/myaccount/register?campaign=app-hotel-register")
    }

    private fun setupTopBar() {
        val navBar = findViewById<NavBar>(R.id.nav_bar)
        navBar.setLeftButton(StandardButtons().backButton)
        // Space is reserved on the right only when no right button is visible.
        if (!navBar.rightButton.isVisible()) navBar.setSpaceOnRight()
        navBar.setTitle(t("create_pestana_account_title"))
        navBar.setElevation(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
