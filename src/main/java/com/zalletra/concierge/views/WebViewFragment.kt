/*
 * Builds its layout in code: a full-size WebView with a centred progress bar above it, shown while
 * LoadingAwareWebViewClient reports a page loading. On a fresh start it resolves the page address
 * with pageUrl and loads it. After recreation it restores the WebView's saved state instead and
 * skips the lookup. Every subscription goes into one CompositeDisposable, which is cleared when
 * the view is destroyed.
 */
package com.zalletra.concierge.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.concierge.utils.Constants
import com.zalletra.services.DynamicLinkAPI
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * Shows a web page. A view whose page is a dynamic link asks the server first for the address to
 * open for this guest (entity, view, chat user and language); the given URL is the fallback.
 */
class WebViewFragment : Fragment() {

    companion object {
        private val TAG = WebViewFragment::class.java.simpleName

        /**
         * Arguments travel in a Bundle so the system can recreate the fragment with the same url,
         * flag and view id.
         */
        @JvmStatic
        fun newInstance(url: String, hasDynamicLink: Boolean, viewId: String): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(Constants.URL, url)
                putBoolean(Constants.HasDynamicLink, hasDynamicLink)
                putString(Constants.ViewId, viewId)
            }
        }
    }

    /**
     * Read on first use; missing arguments give an empty url or view id and a false flag.
     */
    private val url: String by lazy { arguments?.getString(Constants.URL).orEmpty() }
    private val hasDynamicLink: Boolean by lazy { arguments?.getBoolean(Constants.HasDynamicLink) ?: false }
    private val viewId: String by lazy { arguments?.getString(Constants.ViewId).orEmpty() }

    private val disposables = CompositeDisposable()
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val progressBar = ProgressBar(context)
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
        }
        val client = LoadingAwareWebViewClient()
        webView.webViewClient = client
        disposables += client.isLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ progressBar.visibility = if (it) View.VISIBLE else View.GONE }, { Log.w(TAG, "isLoading", it) })

        return FrameLayout(context).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The restored state brings back the page already shown, so the dynamic link is not
        // requested again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
            return
        }
        disposables += pageUrl()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ webView.loadUrl(it) }, { Log.w(TAG, "Loading $url", it) })
    }

    /**
     * The address to open: the dynamic link's when there is one, else (or when asking fails) [url].
     */
    private fun pageUrl(): Single<String> {
        val entityId = EntityConfig.entityId
        // Without the flag or a current entity id there is nothing to ask, so the given url is
        // used as is.
        if (!hasDynamicLink || entityId == null) return Single.just(url)
        // Only a positive server id is sent; no user, or an id of 0, sends an empty string.
        val chatUserId = AppObservables.user.value?.serverId?.takeIf { it > 0 }?.toString().orEmpty()
        val language = AppObservables.currentLanguage.value?.code.orEmpty()
        // A null or blank link in the answer falls back to url, and a failed request is logged and
        // also answered with url, so this Single never ends in an error.
        return DynamicLinkAPI().getDynamicLinkWebView(entityId.toInt(), viewId, chatUserId, language)
            .map { it.url?.takeIf { link -> link.isNotBlank() } ?: url }
            .doOnError { Log.w(TAG, "Dynamic link for view $viewId", it) }
            .onErrorReturnItem(url)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The state can be saved before onCreateView ever ran, while webView is still unset.
        if (this::webView.isInitialized) webView.saveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unlike dispose, clear leaves the container usable, so a view created again for this
        // fragment can add new subscriptions.
        disposables.clear()
        webView.destroy()
    }
}
