/*
 * Hosts an online check-in web form in a WebView and connects the page's file inputs to the device
 * camera and image picker. onCreate reads the reservation extras, and setupWebView then loads
 * either a dynamic link fetched through ApiCheckinBGuest, when the loaded entity config enables
 * it, or a URL built from those extras. When the page asks for a file, the WebView's callback is
 * kept in mFilePathCallback while permissions are requested. onRequestPermissionsResult then
 * creates a temporary image file and launches the camera, the gallery or a chooser, and
 * onActivityResult answers the stored callback with a URI or null.
 */
package com.zalletra.checkinbguest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.gone
import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.android.gms.common.util.PlatformVersion
import com.zalletra.StandardButtons
import com.zalletra.setElevation
import com.zalletra.api.DynamicLinksDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.t
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinbguest.Popups.ConfirmCheckinBGuestPopup

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import kotlinx.android.synthetic.main.checkin_bguest_activity.*

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeoutException

class CheckinBGuestWebView : AppCompatActivity() {

    companion object {
        val TAG: String = CheckinBGuestWebView::class.java.simpleName
    }

    private val disposables = CompositeDisposable()
    /**
     * Request codes for the permission request and the image activity; onRequestPermissionsResult
     * and onActivityResult check them to tell their own results apart.
     */
    val PERMISSION_REQUEST_CODE = 32
    val REQUEST_IMAGE_CAPTURE = 42
    /**
     * Set in onShowFileChooser and answered with onReceiveValue, either with URIs or with null on
     * denial, cancel or launch failure, so the page's file input is not left waiting.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set from the permission result and read by getComposedImageSelectionIntent to decide which
     * intents to offer.
     */
    private var _hasCameraPermission = false
    private var _hasStoragePermission = false
    /**
     * Both are filled by createImageFile: the camera writes to the Uri, and a picked image is
     * copied to the path.
     */
    private var imageResultPath: String? = null
    private var imageResultUri: Uri? = null

    /**
     * These hold the extras, with a missing key stored as an empty string; they are assigned only
     * when the intent carries extras, so the activity must be started with them.
     */
    lateinit var tenantId: String
    lateinit var reservationNumber: String
    lateinit var lastName: String
    lateinit var salt: String
    lateinit var reservationJsonString: String

    override fun onResume() {
        super.onResume()
        CheckinBguestAnalytics.analytics.screen(this, "CHECKIN_BGUEST")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            tenantId = it.getString("TENANT_ID") ?: ""
            reservationNumber = it.getString("RESERVATION_NUMBER") ?: ""
            lastName = it.getString("LAST_NAME") ?: ""
            salt = it.getString("SALT") ?: ""
            reservationJsonString = it.getString("RESERVATION_OBJECT") ?: ""
        }
        // The layout must be inflated before setupTopBar and setupWebView, since both use views
        // from it (nav_bar, webview, progressBar).
        setContentView(R.layout.checkin_bguest_activity)
        setupTopBar()
        setupWebView()
    }

    private fun setupWebView() {
        // Shown until onPageFinished hides it.
        progressBar.visibility = View.VISIBLE
        val webSettings = webview.settings
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Both overloads reload the target in this same WebView and return true, so links stay
        // inside the activity; the String overload serves older platforms and the request overload
        // newer ones.
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                webview.loadUrl(url)
                return true
            }
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                webview.loadUrl(request.url.toString())
                return true
            }
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.gone()
            }
        }

        webview.webChromeClient = object : WebChromeClient() {
            // Returning true tells the WebView that the callback will be answered later. The
            // storage permission is only requested below Android 10, so the result array has one
            // or two entries, with camera always at index 0.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                mFilePathCallback = filePathCallback
                val permissions = mutableListOf<String>(Manifest.permission.CAMERA)
                if (!PlatformVersion.isAtLeastQ()) permissions += listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(this@CheckinBGuestWebView, permissions.toTypedArray(), PERMISSION_REQUEST_CODE)
                return true
            }
        }

        // Blocks until the config is loaded or the wait times out; a null status leaves
        // useDynamicLinks false and falls back to the form URL.
        val useDynamicLinks = blockingGetLoadedStatus()?.settings?.appConfig?.hasDynamicLinksForCheckInOnline == true

        if (useDynamicLinks) {
            val api = ApiCheckinBGuest()
            // The entity id comes from a second blocking lookup, so it may be null if that lookup
            // fails.
            var dynamicLinkSingle = api.getDynamicLink(blockingGetLoadedStatus()?.entity?.id, reservationNumber, lastName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { m: DynamicLinksDTO ->
                        Log.i("CheckinOnline dynamic link getter -> ${m.url}")
                        // A response without a url still loads the form URL built from the extras.
                        webview.loadUrl(m.url ?: ApiCheckinBGuest().getWebFormUrl(tenantId, reservationNumber, lastName, salt))
                    }
                    .doOnError { e ->
                        Log.e("CheckinOnline dynamic link getter error -> ${e.message}")
                        // Loading the fallback here means the error consumer in subscribe only has
                        // to log.
                        webview.loadUrl(ApiCheckinBGuest().getWebFormUrl(tenantId, reservationNumber, lastName, salt))
                    }
            // Each doOn call wraps the Single, so the result is reassigned; these log hooks are
            // attached only when canLog is true.
            if (canLog) {
                dynamicLinkSingle = dynamicLinkSingle.doOnSubscribe {
                    Log.v(TAG, "Getting Dynamic Link Info [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                }
            }
            if (canLog) {
                dynamicLinkSingle = dynamicLinkSingle.doOnDispose {
                    Log.v(TAG, "Getting Dynamic Link Info [Disposed]")
                }
            }
            // The success consumer is empty because the page is loaded in doOnSuccess. The
            // subscription is kept in disposables so that onBackPressed can cancel a pending
            // request. A CompositeException comes from RxJava when the doOnError handler itself
            // throws, so each of its causes is logged.
            disposables += dynamicLinkSingle.subscribe(Functions.emptyConsumer(), Consumer<Throwable> { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "Getting Dynamic Link Info: error: ${e.message}")
                    e.exceptions.forEach {
                        Log.w(TAG, "  \\--> Getting Dynamic Link Info: error ${it.message}", it)
                    }
                } else Log.w(TAG, "Getting Dynamic Link Info: error: $e", e)
            })
        } else {
            webview.loadUrl(ApiCheckinBGuest().getWebFormUrl(tenantId, reservationNumber, lastName, salt))
        }
    }

    // Blocks until the entity status is loaded; null on error or timeout.
    private fun blockingGetLoadedStatus(): EntityConfig.Status.Loaded? {
        val single = EntityConfig.status
                .mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
        // The wait is bounded by this duration; its long value and unit are passed to timeout
        // below.
        val duration = CFDuration(1, 13)
        val tag = EntityConfig.TAG
        // toMaybe plus onErrorComplete turn any error into an empty result, which blockingGet
        // returns as null.
        return single
                .timeout(duration.getLongValue(), duration.asTimeUnit)
                .onErrorResumeNext(Function<Throwable, SingleSource<EntityConfig.Status.Loaded>> { error ->
                    // Names the caller in the timeout message instead of "The source"
                    Single.error<EntityConfig.Status.Loaded>(
                            if (error is TimeoutException) TimeoutException(error.message!!.replaceFirst("The source", "$tag.blockingGet"))
                            else error
                    )
                })
                .toMaybe()
                .onErrorComplete()
                .blockingGet()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty result array means the request was interrupted, so the callback gets
                // null.
                if (grantResults.isEmpty()) {
                    mFilePathCallback?.onReceiveValue(null)
                } else {
                    // Storage counts as granted when only one result came back. For example,
                    // [GRANTED] gives camera and gallery, and [DENIED] (Android 10+) gives gallery
                    // only. [GRANTED, DENIED] answers null and shows the toast even though the
                    // camera was allowed.
                    _hasCameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                    _hasStoragePermission = grantResults.size != 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED
                    if (!_hasStoragePermission) {
                        mFilePathCallback?.onReceiveValue(null)
                        CodeUtils.toast("Storage permission required to proceed with file input.")
                    } else proceedWithFileSelectionActivity()
                }
            }
        }
    }

    private fun proceedWithFileSelectionActivity() {
        // Must run before the intent is built, because the capture intent uses imageResultUri as
        // its output; the fields it sets are the result, and its return value is unused.
        createImageFile()
        try {
            startActivityForResult(getComposedImageSelectionIntent(), REQUEST_IMAGE_CAPTURE)
        } catch (e: Exception) {
            // Any failure to launch still answers the callback with null.
            Log.e(TAG, e)
            mFilePathCallback?.onReceiveValue(null)
        }
    }

    private fun getComposedImageSelectionIntent(): Intent {
        // EXTRA_OUTPUT is attached only when a camera app resolves the intent; with it, the full
        // image is written to imageResultUri.
        val captureIntent = if (_hasCameraPermission) Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            if (resolveActivity(packageManager) != null) putExtra(MediaStore.EXTRA_OUTPUT, imageResultUri)
        } else null
        val galleryIntent = if (_hasStoragePermission) Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        } else null
        if (captureIntent == null && galleryIntent == null)
            throw Exception("At lease one intent must be defined.")
        // Both intents give a chooser that opens the gallery and lists the camera as an extra
        // option; otherwise the single intent is returned as is.
        return when {
            captureIntent != null && galleryIntent != null -> Intent(Intent.ACTION_CHOOSER).apply {
                putExtra(Intent.EXTRA_TITLE, t("select_label"))
                putExtra(Intent.EXTRA_INTENT, galleryIntent)
                putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(captureIntent))
            }
            captureIntent != null -> captureIntent
            else -> galleryIntent!!
        }
    }

    private fun createImageFile(): File {
        // Seconds-level timestamps can repeat, but createTempFile adds its own unique part to the
        // name, so two calls in the same second still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_${timeStamp}_"
        // From Android 7, the app's own Pictures directory is used, falling back to internal
        // filesDir when external storage is unavailable; older versions use the external storage
        // root.
        val storageDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        } else Environment.getExternalStorageDirectory()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File.createTempFile(imageFileName, ".jpg", storageDir).also {
                imageResultUri = FileProvider.getUriForFile(this, "${AppObservables.appStoreId}.fileprovider", it)
                imageResultPath = it.absolutePath
            }
        } else {
            File.createTempFile(imageFileName, ".jpg", storageDir).also {
                imageResultUri = Uri.fromFile(it)
                imageResultPath = it.absolutePath
            }
        }
    }

    private fun setupTopBar() {
        nav_bar.setLeftButton(StandardButtons().backButton)
        // Adds a spacer on the right when no right button is visible.
        if (!nav_bar.rightButton.isVisible) nav_bar.setSpaceOnRight()
        nav_bar.setTitle(t("checkin_online_shortcut"))
        nav_bar.setElevation(true)
    }

    override fun onBackPressed() {
        // Opens the confirmation popup with the reservation JSON and cancels any pending dynamic
        // link request before the activity closes.
        startActivity(Intent(this, ConfirmCheckinBGuestPopup::class.java).putExtra("RESERVATION_OBJECT", reservationJsonString))
        disposables.clear()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handled only when a callback and target Uri exist; any other result goes to super.
        if (requestCode == REQUEST_IMAGE_CAPTURE && mFilePathCallback != null && imageResultUri != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Data with a Uri means the gallery returned a picked image, which is copied into
                // the temp file and passed as a file Uri. No data means the camera wrote straight
                // to imageResultUri.
                val selectedUri = data?.data
                if (selectedUri != null) {
                    val inputStream = contentResolver.openInputStream(selectedUri)
                    val destinationFile = File(imageResultPath)

                    inputStream!!.use { copyInputStreamToFile(it, destinationFile) }
                    mFilePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(destinationFile)))
                } else {
                    mFilePathCallback?.onReceiveValue(arrayOf(imageResultUri!!))
                }
            } else {
                // Cancel answers null, so the page's file input can be used again.
                mFilePathCallback?.onReceiveValue(null)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun copyInputStreamToFile(inputStream: InputStream, file: File) {
        // false truncates, so the empty temp file is overwritten rather than appended to.
        val outputStream = FileOutputStream(file, false)
        outputStream.use { output ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                // read returns -1 at end of stream, and only byteCount bytes are written because
                // the last read can fill part of the buffer. For example, 10000 bytes with an
                // 8192-byte buffer gives writes of 8192 and 1808; the caller closes the input
                // stream.
                val byteCount = inputStream.read(buffer)
                if (byteCount == -1) break
                output.write(buffer, 0, byteCount)
            }
        }
    }
}
