/*
 * Describes one image source (a URL, file, resource, bitmap, color or ready drawable) plus display
 * options, then puts the result on a view. The companion factories create an instance with exactly
 * one source set, and the chained setters record tint, color filter, size limits, crop, blur and a
 * place callback. A placeOn call stores the view's context, shows a transparent placeholder, then
 * runs loadDrawable followed by processDrawable. The finished drawable is handed to a placement
 * delegate on the UI thread. The delegate may wrap it in a cross-fade, and the callback runs
 * afterwards.
 */
package com.renleren.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import bolts.Continuation
import bolts.Task

import com.renleren.common.blur
import com.renleren.common.extensions.scaleCenterCrop
import com.renleren.common.utils.PlacementFunctions.BackgroundOfView
import com.renleren.common.utils.PlacementFunctions.CompoundOfTextView
import com.renleren.common.utils.PlacementFunctions.DrawableDelegate
import com.renleren.common.utils.PlacementFunctions.ImageOfImageView
import com.renleren.common.utils.PlacementFunctions.XFade

import java.io.File

/**
 * The constructor is private, and each factory sets only one source. If more than one source were
 * set, loadDrawable would use the first one in its own priority order. The context may stay null
 * until placeOn supplies one.
 */
class Image private constructor(
        private val url: String? = null,
        private val res: Int? = null,
        private val bitmap: Bitmap? = null,
        val color: Int? = null,
        private val drawable: Drawable? = null,
        private val file: File? = null,
        private var context: Context? = null) {

    companion object {
        /** Utilities */
        val TRANSPARENT_DRAWABLE = ColorDrawable(0)

        /** Constructors */

        /** Create a Image with an URL and will fade-in if not previously cached locally. Related methods: [cropTo], [placeOn-ImageView].*/
        @JvmStatic
        @JvmOverloads
        fun url(url: String, fade: Boolean = !UIL.isDiskCached(url)) = Image(url = url).apply { xFade = fade }

        @JvmStatic
        fun bitmap(bitmap: Bitmap) = Image(bitmap = bitmap)

        @JvmStatic
        fun color(color: Int) = Image(color = color)

        @JvmStatic
        fun drawable(drawable: Drawable) = Image(drawable = drawable)

        @JvmStatic
        fun res(res: Int) = Image(res = res)

        @JvmStatic
        fun icon(res: Int) = Image(res = res)

        /** Create a Image with an resource [res] ID. Related methods: [square].*/
        @JvmStatic
        fun res(context: Context? = null, res: Int) = Image(res = res, context = context)

        /** Create a Image with an icon [res] ID. Related methods: [square].*/
        @JvmStatic
        fun icon(context: Context? = null, res: Int) = Image(res = res, context = context)

        @JvmStatic
        fun file(file: File) = Image(file = file)

    }

    /**
     * Zero means no tint, because processDrawable skips a tint equal to 0.
     */
    var tint: Int? = 0

    fun tint(tint: Int? = 0): Image = apply { this.tint = tint }

    /**
     * This overload lets ARGB literals above Int.MAX_VALUE, such as 0xFF000000, be passed. toInt
     * keeps their low 32 bits.
     */
    fun tint(tint: Long): Image = apply { tint(tint.toInt()) }

    var colorFilter: ColorFilter? = null

    fun colorFilter(colorFilter: ColorFilter?): Image = apply { this.colorFilter = colorFilter }

    /** INTERNAL */
    var crop = false
    var maxWidth: Int? = null
    var maxHeight: Int? = null
    var xFade = false

    var clipPathForCrop: Path? = null

    /**
     * Crops the image regardless of its final dimensions regardless of its final image size.
     * @param width max width of the image
     * @param height max height of the image
     * @param clipPath use [roundedCornersPath] or a similar (union of paths, domain shape, etc?) path for non-rectangular image
     */
    fun cropTo(width: Int, height: Int, clipPath: Path? = null) = apply {
        crop = false
        maxWidth = width
        maxHeight = height
        // With crop set and both limits given, processDrawable center-crops bitmap drawables to
        // exactly width by height.
        crop = true
        clipPathForCrop = clipPath
    }

    /**
     * Crops the image regardless of its final dimensions regardless of its final image size.
     */
    fun cropTo(width: Int, height: Int, cornerRadius: Float) = apply {
        crop = false
        maxWidth = width
        maxHeight = height
        crop = true
        // The rounded rectangle is built in crop-size coordinates, so it lines up with the bitmap
        // once it has been scaled to that size.
        clipPathForCrop = Path().apply {
            val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
            addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        }
    }

    fun maxSize(maxWidth: Int, maxHeight: Int) = apply {
        // Clearing crop makes processDrawable fit the image inside the limits while keeping its
        // aspect ratio, instead of center-cropping it.
        crop = false
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
    }

    /**
     * When true, placeOn replaces whatever drawable the target already shows with the transparent
     * placeholder, even if one is present.
     */
    var replaceWithPlaceholderDrawable = true

    /** Forces the image to be blurred. */
    var blur = false

    fun blur() = apply {
        blur = true
    }

    /** forces the image dimensions to be the same */
    fun square(maxSide: Int) = apply {
        crop = false
        maxWidth = maxSide
        maxHeight = maxSide
        crop = true
        // The clip path is cleared, so a square crop never keeps a rounded path set by an earlier
        // cropTo.
        clipPathForCrop = null
    }

    private var doOnPlaceF: ((Drawable) -> Unit)? = null

    /** Runs whenever the image is put onto view. Not-up to 16ms from the call, can be delayed for image loading. */
    fun doOnPlace(f: (Drawable) -> Unit) = apply {
        // The callback runs on the UI thread, after the drawable has been handed to the delegate.
        doOnPlaceF = f
    }

    /** Fetches the drawable */
    private fun loadDrawable(): Task<Drawable> = when {
        drawable != null -> Task.forResult(drawable)
        bitmap != null -> Task.forResult(BitmapDrawable(context!!.resources, bitmap))
        res != null -> {
            val drawable = ContextCompat.getDrawable(context!!, res)
            checkNotNull(drawable) { "Failed to get drawable!" }
            Task.forResult(drawable)
        }
        color != null -> Task.forResult(ColorDrawable(color))
        (file != null || url != null) -> {
            val uri = url ?: UIL.getUri(file!!)     // at least one is not null
            // -1 is passed for a missing limit. The loaded bitmap is wrapped in a BitmapDrawable
            // that uses the context's resources.
            UIL.loadTask(uri, maxWidth ?: -1, maxHeight ?: -1).onSuccess { BitmapDrawable(context!!.resources, it.result) }
        }
        else -> error("uh?")
    }

    /** Process the fetched drawable */
    private fun processDrawable(drawable: Drawable): Drawable {
        val maxW = maxWidth
        val maxH = maxHeight

        if (this.crop && drawable is BitmapDrawable && maxW != null && maxH != null) {
            // Image should be cropped
            val newBitmap = if (blur) {
                blur(context!!, (drawable as BitmapDrawable).bitmap)
            } else {
                (drawable as BitmapDrawable).bitmap
            }
            val b = newBitmap.scaleCenterCrop(maxW, maxH, clipPathForCrop)
            // This path returns early with bounds of exactly maxW by maxH. The later bounds logic
            // below never runs for cropped bitmaps.
            return BitmapDrawable(context!!.resources, b).apply {
                setBounds(0, 0, maxW, maxH)
                // SRC_ATOP paints the tint color only over non-transparent pixels. mutate keeps
                // the filter from being shared with other drawables made from the same source.
                tint?.takeIf { tint -> tint != 0 }?.let { tint -> mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP) }
                this@Image.colorFilter?.let { it -> colorFilter = it }
            }
        }

        var result = drawable
        if (result is BitmapDrawable && blur) {
            result = BitmapDrawable(context!!.resources, blur(context!!, result.bitmap))
        }

        tint?.takeIf { tint -> tint != 0 }?.let { tint -> result.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP) }

        // A color with a clip path becomes a ShapeDrawable filled with the original color and
        // sized to the limits. This lets a solid color take a rounded or custom shape.
        if (result is ColorDrawable && maxW != null && maxH != null && clipPathForCrop != null) {
            result = ShapeDrawable(PathShape(clipPathForCrop!!, maxW.toFloat(), maxH.toFloat())).apply {
                setBounds(0, 0, maxW, maxH)
                paint.color = (drawable as ColorDrawable).color
            }
        } else if (result is ColorDrawable && maxW != null && maxH != null) {
            result.setBounds(0, 0, maxW, maxH)
        } else if (maxW == null && maxH == null) {
            // With no limits set, the drawable keeps its intrinsic size.
            result.setBounds(0, 0, result.intrinsicWidth, result.intrinsicHeight)
        } else {
            // A missing limit becomes Integer.MAX_VALUE, so only the given side constrains the
            // size. The bounds are read back from src after scaleRectToFit.
            val w = maxW ?: Integer.MAX_VALUE
            val h = maxH ?: Integer.MAX_VALUE
            val src = Rect(0, 0, result.intrinsicWidth, result.intrinsicHeight)
            val dest = Rect(0, 0, w, h)
            scaleRectToFit(src, dest, false)
            result.setBounds(0, 0, src.width(), src.height())
        }

        // The color filter is set last, so it applies to the final drawable, including a
        // ShapeDrawable that replaced a color.
        colorFilter?.let { it -> result.colorFilter = it }
        return result
    }

    private fun processedDrawable(): Task<Drawable> {
        val load = loadDrawable()
        // Blurring is moved onto Bolts' background executor. Without blur, processing runs on the
        // thread that completes the load.
        return if (blur) {
            load.onSuccess(Continuation<Drawable, Drawable> { processDrawable(it.result) }, Task.BACKGROUND_EXECUTOR)
        } else {
            load.onSuccess { processDrawable(it.result) }
        }
    }

    fun placeOnBackground(view: View): Task<Unit> {
        return placeOn(view.context, BackgroundOfView(view))
    }

    @JvmOverloads
    fun placeOn(view: ImageView, scaleType: ImageView.ScaleType? = null): Task<Unit> {
        return placeOn(view.context, ImageOfImageView(view, scaleType),)
    }

    fun placeOn(view: TextView, placement: CompoundPlacement): Task<Unit> {
        return placeOn(view.context, CompoundOfTextView(view, placement))
    }

    /** Places the image (or Task<image>) on the receiver */
    private fun placeOn(ctx: Context, delegate: DrawableDelegate): Task<Unit> {
        // The context must be stored before processedDrawable runs, because loading and processing
        // dereference it.
        this.context = ctx
        delegate.apply {
            // The placeholder is sized to the limits when both are set, so the view can reserve
            // the final space while the image loads.
            if (drawable == null || replaceWithPlaceholderDrawable) {
                drawable = ColorDrawable(0).apply {
                    if (maxWidth != null && maxHeight != null) {
                        setBounds(0, 0, maxWidth!!, maxHeight!!)
                    }
                }
            }
        }

        val now = SystemClock.uptimeMillis()
        return processedDrawable().onSuccess(Continuation<Drawable, Unit> {
            // A result that arrives within 16 ms of the call is set directly, even when fading is
            // requested. This avoids cross-fading from a placeholder the user never saw.
            val sameFrame = SystemClock.uptimeMillis() - now < 16    // it's on the same render frame as called placeOn
            if (this.xFade && sameFrame) {
                delegate.drawable = it.result
            } else if (this.xFade) {
                // XFade wraps the delegate, and its drawable setter performs the fade toward the
                // new result.
                XFade(delegate).drawable = it.result
            } else {
                delegate.drawable = it.result
            }
            doOnPlaceF?.invoke(it.result)
            Unit
        }, Task.UI_THREAD_EXECUTOR)
    }

}
