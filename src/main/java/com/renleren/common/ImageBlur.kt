/*
 * Produces a blurred copy of a bitmap at 40% of its size using the RenderScript blur intrinsic,
 * and destroys every RenderScript object it created before returning.
 */
package com.renleren.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import kotlin.math.roundToInt

fun blur(ctx: Context, image: Bitmap): Bitmap {
    // Scaled to 40% without filtering, so 1000x500 becomes 400x200; any result that is not
    // ARGB_8888 is copied to ARGB_8888 to match the 4-byte U8_4 element.
    val bitmap = Bitmap.createScaledBitmap(
        image, (image.width * 0.4F).roundToInt(), (image.height * 0.4F).roundToInt(), false
    ).run { if (config != ARGB_8888) copy(ARGB_8888, false) else this }

    val outBitmap = Bitmap.createBitmap(bitmap)
    val rs = RenderScript.create(ctx)
    val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

    val tmpIn = Allocation.createFromBitmap(rs, bitmap)
    val tmpOut = Allocation.createFromBitmap(rs, outBitmap)
    // Sets the radius of the blur.
    theIntrinsic.setRadius(4.5F)
    theIntrinsic.setInput(tmpIn)
    theIntrinsic.forEach(tmpOut)
    tmpOut.copyTo(outBitmap)
    // The allocations and the script are released before the RenderScript context that created
    // them.
    tmpIn.destroy()
    tmpOut.destroy()
    theIntrinsic.destroy()
    rs.destroy()
    return outBitmap
}
