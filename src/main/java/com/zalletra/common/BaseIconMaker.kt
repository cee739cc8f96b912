/*
 * Draws a location marker bitmap: a filled circle in the given colour with a white circle of half
 * its radius on top, sized in dp and converted with the app's screen density.
 */
package com.zalletra.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.renleren.common.CFApp

abstract class BaseIconMaker {
    companion object {
        @JvmStatic
        fun drawLocationBitmap(sizeDP: Int, color: Int): Bitmap {
            val width = (sizeDP * density).toInt()
            // The inner radius is a quarter of the width, e.g. sizeDP 20 at density 2 gives width
            // 40, outer radius 20 and inner radius 10.
            val radius = (width / 2) / 2
            val output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(output);

            //draw outer circle
            val paintOuter = Paint()
            paintOuter.isAntiAlias = true
            paintOuter.color = color
            canvas.drawCircle((width / 2).toFloat(), (width / 2).toFloat(), (width / 2).toFloat(), paintOuter)
            //draw inner circle
            val paintInner = Paint()
            paintInner.isAntiAlias = true
            paintInner.color = Color.WHITE
            canvas.drawCircle((width / 2).toFloat(), (width / 2).toFloat(), radius.toFloat(), paintInner)

            return output
        }

        /**
         * Read once from the stored app context when the companion is first loaded.
         */
        val density = CFApp.getStoredContext().resources.displayMetrics.density
    }
}
