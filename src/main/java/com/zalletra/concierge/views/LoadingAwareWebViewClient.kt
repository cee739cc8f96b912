/*
 * Turns WebView page events into an Observable loading flag. A page start emits true, and a page
 * finish or an HTTP error on the main frame emits false.
 */
package com.zalletra.concierge.views

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class LoadingAwareWebViewClient : WebViewClient() {

    /**
     * Starts as true, so subscribers see loading before any callback fires. distinctUntilChanged
     * then drops repeats, such as a finish that follows a main-frame error.
     */
    private val isLoadingSubject = BehaviorSubject.createDefault(true)

    fun isLoading(): Observable<Boolean> = isLoadingSubject.distinctUntilChanged()

    override fun onPageFinished(view: WebView, url: String?) {
        isLoadingSubject.onNext(false)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Treat WebViews with HTTP Error as non-loading
        val forMainFrame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.isForMainFrame
        } else {
            // On older versions the request counts as the main frame when its URL equals the
            // WebView's current URL.
            request.url?.toString() == view.url
        }

        if (forMainFrame) isLoadingSubject.onNext(false)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isLoadingSubject.onNext(true)
    }

}
