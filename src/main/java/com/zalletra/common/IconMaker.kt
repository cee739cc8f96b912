package com.zalletra.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Map and list icons drawn in code.
 */
class IconMaker : BaseIconMaker() {
    companion object {
        /**
         * [icon] centred on a filled circle of [color], with [paddingDP] between the icon and the
         * circle's edge.
         */
        @JvmStatic
        fun wrapWithCircle(color: Int, icon: Bitmap, paddingDP: Int): Bitmap {
            val padding = (paddingDP * density).toInt()
            val size = maxOf(icon.width, icon.height) + 2 * padding
            val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = color
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            canvas.drawBitmap(icon, (size - icon.width) / 2f, (size - icon.height) / 2f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            return output
        }
    }
}
