package com.renleren.common.utils

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.CFApp
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import java.io.File

/**
 * The app's use of Universal Image Loader: images cached in memory and on disk, addressed by
 * URL or by the name of a local file (downloaded multimedia, or an asset of the app).
 */
object UIL {

    private const val TAG = "UIL"

    private val options: DisplayImageOptions by lazy {
        DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build()
    }

    /** The loader, configured on first use. */
    @JvmStatic
    val loader: ImageLoader
        get() {
            val loader = ImageLoader.getInstance()
            if (!loader.isInited) synchronized(this) {
                if (!loader.isInited) loader.init(
                    ImageLoaderConfiguration.Builder(CFApp.storedContext).defaultDisplayImageOptions(options).build()
                )
            }
            return loader
        }

    @JvmStatic
    fun getUri(file: File): String = "file://" + file.absolutePath

    /**
     * The URI for [name]: a URI with a scheme as it is; a local file name as a file: URI when the
     * file was downloaded (external files, then internal files); an asset as an assets: URI.
     * Null when it is none of these.
     */
    @JvmStatic
    fun getUri(name: String?): String? {
        val n = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (n.contains("://")) return n
        if (n.startsWith("/") && File(n).exists()) return getUri(File(n))
        ResourceUtils.getFullPath(n)?.takeIf { it.exists() }?.let { return getUri(it) }
        File(CFApp.storedContext.filesDir, n).takeIf { it.exists() }?.let { return getUri(it) }
        if (existsOnPackage(n)) return "assets://$n"
        return null
    }

    /** Whether the app's assets hold a file named [name]. */
    @JvmStatic
    fun existsOnPackage(name: String?): Boolean =
        name != null && ResourceUtils.getAssets(CFApp.storedContext).contains(name)

    @JvmStatic
    fun isDiskCached(url: String?): Boolean =
        url != null && DiskCacheUtils.findInCache(url, loader.diskCache)?.exists() == true

    /** Shows the image of [url] (a URI or a local name) in [imageView]. */
    @JvmStatic
    fun displayImage(url: String?, imageView: ImageView) {
        loader.displayImage(getUri(url), imageView, options)
    }

    @JvmStatic
    fun displayIconTinted(url: String?, imageView: ImageView, color: Int) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        displayImage(url, imageView)
    }

    @JvmStatic
    fun displayTintedIconDependingOnSDK(url: String?, imageView: ImageView, color: Int) {
        imageView.imageTintList = android.content.res.ColorStateList.valueOf(color)
        imageView.imageTintMode = PorterDuff.Mode.SRC_ATOP
        displayImage(url, imageView)
    }

    @JvmStatic
    fun load(url: String?, imageView: ImageView, listener: ImageLoadingListener?) {
        loader.displayImage(getUri(url), imageView, options, listener)
    }

    /** Loads the image, at most [width]×[height] when both are positive. */
    @JvmStatic
    fun load(url: String?, width: Int, height: Int, listener: ImageLoadingListener?) {
        loader.loadImage(getUri(url), size(width, height), options, listener)
    }

    /** The image, at most [width]×[height] when both are positive, loaded synchronously; null when it fails. */
    @JvmStatic
    fun getImage(url: String?, width: Int, height: Int): Bitmap? {
        val uri = getUri(url) ?: return null
        return try {
            loader.loadImageSync(uri, size(width, height), options)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to load $uri", e)
            null
        }
    }

    @JvmStatic
    fun getImage(url: String?, size: Int): Bitmap? = getImage(url, size, size)

    @JvmStatic
    fun getImage(url: String?): Bitmap? = getImage(url, 0, 0)

    /** The image as a Task, failing with the load's cause. */
    @JvmStatic
    fun loadTask(url: String?, width: Int, height: Int): Task<Bitmap> {
        val tcs = TaskCompletionSource<Bitmap>()
        val uri = getUri(url) ?: return Task.forError(IllegalArgumentException("No image for $url"))
        loader.loadImage(uri, size(width, height), options, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                if (loadedImage != null) tcs.trySetResult(loadedImage)
                else tcs.trySetError(IllegalStateException("No image for $imageUri"))
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                tcs.trySetError(Exception("Failed to load $imageUri: ${failReason?.type}", failReason?.cause))
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                tcs.trySetCancelled()
            }
        })
        return tcs.task
    }

    private fun size(width: Int, height: Int) = if (width > 0 && height > 0) ImageSize(width, height) else null
}
