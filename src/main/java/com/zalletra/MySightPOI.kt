/*
 * Uses a Point's subTypeMultimedia as its icon URL and fetches it through UIL as a sizePx square
 * bitmap; a null URL gives null.
 */
package com.zalletra

import android.graphics.Bitmap
import com.renleren.common.utils.UIL
import pt.beware.RouteCore.Point

object MySightPOI {
    @JvmStatic
    fun iconForPoint(point: Point): String? {
        return point.subTypeMultimedia
    }

    @JvmStatic
    fun iconForPOI(point: Point, sizePx: Int): Bitmap? {
        val iconUrl = iconForPoint(point)
        return iconUrl?.let { UIL.getImage(it, sizePx, sizePx) }
    }
}
