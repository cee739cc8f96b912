/*
 * Resource and color helpers: text size from a dimension resource, files under the app's external
 * files folder, the names of top-level assets, and a darker shade of a color.
 */
package com.renleren.common.utils

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.core.graphics.ColorUtils
import com.renleren.common.CFApp
import com.renleren.common.extensions.HSVColor
import java.io.File
import java.io.IOException
import java.util.HashSet
import kotlin.ranges.coerceIn

object ResourceUtils {
    private val TAG = ResourceUtils::class.java.simpleName
    @JvmStatic
    fun TextView.setTextSizeRes(@DimenRes sizeRes: Int) {
        // getDimension already returns pixels for this display, so the size is set in px rather
        // than scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
    }

    @JvmStatic
    fun getFullPath(localPath: String): File? {
        val externalFilesDir = CFApp.getStoredContext().getExternalFilesDir(null)
        return if (externalFilesDir != null) {
            File(externalFilesDir, localPath)
        } else null
    }

    @JvmStatic
    fun getAssets(context: Context): HashSet<String> {
        try {
            // Lists only the top level of the assets; an IOException is logged and gives an empty
            // set.
            return context.assets!!.list("")!!.toHashSet()
        } catch (e: IOException) {
            Log.w(TAG, "" + e.message, e)
        }
        return HashSet()
    }

    @JvmStatic
    @ColorInt
    fun computeDarkerColor(
        @ColorInt color: Int,
        darkness: Double
    ): Int = HSVColor(color).apply {
        // Darkness is subtracted straight from the HSV value and clamped to 0..1, so 0.8 with 0.3
        // gives 0.5. The alpha is set again afterward because HSVToColor returns an opaque color.
        val v: Float = hsv[2] - darkness.toFloat()
        hsv[2] = v.coerceIn(0f, 1f)
    }.let {
        ColorUtils.setAlphaComponent(
                Color.HSVToColor(it.hsv),
                it.a,
        )
    }
}
