/*
 * Crops a bitmap to the smallest rectangle holding every fully opaque pixel (alpha 255); partly
 * transparent pixels count as empty. transform copies all pixels into an array and scans the left,
 * top, right and bottom edges in that order, each later scan starting inside the bounds already
 * found, then returns a sub-bitmap of the source.
 */
package com.zalletra.tv.utils.glide

import android.graphics.Bitmap
import android.graphics.Color

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * Crops the fully transparent borders off a bitmap.
 */
class TrimTransparency: BitmapTransformation() {

    /**
     * The key is a fixed string, so every instance gives the same cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update("trim transparency".toByteArray())

    override fun transform(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var firstX = 0
        var firstY = 0
        var lastX = source.width
        var lastY = source.height
        // Pixels are row-major, so pixel (x, y) sits at x + y * width.
        var pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        // If no pixel is fully opaque, no loop breaks, the bounds stay 0..width and 0..height, and
        // the whole source is returned.
        loopX@ for (x in firstX until source.width) {
            for (y in firstY until source.height) {
                if (Color.alpha(pixels[x + y * source.width]) != 255) continue
                firstX = x
                break@loopX
            }
        }

        loopY@ for (y in firstY until source.height) {
            for (x in firstX until source.width) {
                if (Color.alpha(pixels[x + y * source.width]) != 255) continue
                firstY = y
                break@loopY
            }
        }

        loopX@ for (x in source.width - 1 downTo firstX) {
            for (y in source.height - 1 downTo firstY) {
                if (Color.alpha(pixels[x + y * source.width]) != 255) continue
                // Right and bottom bounds are exclusive: with opaque pixels only in columns 2 to 5
                // of a 10-wide bitmap, firstX is 2, lastX is 6 and the crop is 4 wide.
                lastX = x + 1
                break@loopX
            }
        }


        loopY@ for (y in source.height - 1 downTo firstY) {
            for (x in source.width - 1 downTo firstX) {
                if (Color.alpha(pixels[x + y * source.width]) != 255) continue
                lastY = y + 1
                break@loopY
            }
        }

        return Bitmap.createBitmap(source, firstX, firstY, lastX - firstX, lastY - firstY)
    }
}
