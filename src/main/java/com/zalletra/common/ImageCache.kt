package com.zalletra.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.DrawableRes
import bolts.Task
import com.renleren.common.blur
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import java.util.concurrent.Callable

/**
 * Keeps the app's common icons as bitmaps, decoded once, and the blurred image of the current
 * location. [init] must be called with a context before [getInstance].
 */
class ImageCache private constructor(private val context: Context) {

    enum class Icon(@DrawableRes val res: Int) {
        MAP_OPEN(R.drawable.map_all),
        MAP_CLOSE(R.drawable.close),
        CLOSE(R.drawable.ic_close)
    }

    private val icons = HashMap<Icon, Bitmap?>()

    /** The blurred location image once it was made, else null. */
    @Volatile
    var cachedBlurredLocationImage: Bitmap? = null
        private set

    /** A new drawable of [icon]; null when its resource can't be decoded. */
    fun getIcon(icon: Icon): BitmapDrawable? {
        val bitmap = synchronized(icons) {
            icons.getOrPut(icon) { BitmapFactory.decodeResource(context.resources, icon.res) }
        } ?: return null
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * The background image of the current entity (or of the configuration), blurred. Made in
     * the background and kept; fails when there is no such image.
     */
    fun getBlurredLocationImage(context: Context): Task<Bitmap> {
        cachedBlurredLocationImage?.let { return Task.forResult(it) }
        return Task.callInBackground(Callable {
            val url = EntityRepository.getEntity()?.multimediaBackground
                    ?: ConfigurationManager.getConfiguration()?.multimediaBackground
            val image = UIL.getImage(url) ?: throw IllegalStateException("No location image ($url)")
            blur(context.applicationContext, image).also { cachedBlurredLocationImage = it }
        })
    }

    companion object {
        @Volatile
        private var instance: ImageCache? = null

        @JvmStatic
        fun init(context: Context) {
            if (instance == null) instance = ImageCache(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): ImageCache = instance ?: throw IllegalStateException("ImageCache.init was not called")
    }
}
