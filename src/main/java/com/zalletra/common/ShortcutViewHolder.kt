/*
 * Binds one shortcut to a RecyclerView row whose only view is a TextView, showing the name as
 * two-line, auto-sized, all-caps text with the icon above it as the top compound drawable. Every
 * icon source is funnelled through drawableMaker.build and then into setIcon(Drawable), the only
 * place the compound drawable is set; sources can be a resource, a bitmap or a URL fetched by
 * Glide. The init block fixes layout, colors and text sizing once per holder, and
 * setupFromShortcutItem rebinds name, icon and click handlers per item. onRecycle cancels any
 * pending Glide load on imageTarget and clears the icon.
 */
package com.zalletra.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Layout
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.ResourceUtils
import com.renleren.common.utils.scaleToFit
import com.zalletra.CompoundDrawableTarget
import com.zalletra.app.AppObservables
import com.zalletra.app.GlideApp
import com.zalletra.app.GlideRequests
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * ItemViewHolder for a shortcut.
 *
 * The text will appear below the icon.
 */
class ShortcutViewHolder constructor(
    textView: TextView,
    regularColor: Int = AppObservables.currentTheme.colorOverWhite,
    pressedColor: Int = ResourceUtils.computeDarkerColor(AppObservables.currentTheme.colorOverWhite, 0.1),
    textColor: Int = AppObservables.currentTheme.colorOverWhite,
    val glide: GlideRequests = GlideApp.with(textView.context as Activity).applyDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
) : RecyclerView.ViewHolder(textView) {

    private var textView: TextView

    /**
     * Turns a bitmap icon, or null, into the drawable actually shown; it is built once from
     * regularColor and pressedColor.
     */
    private val drawableMaker: ShortcutDrawableMaker
    /**
     * Glide target for the text view's top slot, and also the handle onRecycle uses to cancel a
     * load.
     */
    private val imageTarget: CompoundDrawableTarget
    /**
     * URL of the most recent remote icon request, recorded before the load starts.
     */
    private var lastUrl: String? = null

    init {
        this.textView = textView

        val resources = textView.resources
        drawableMaker = ShortcutAdapter.shortcutDrawableMaker(resources, regularColor, pressedColor)

        imageTarget = CompoundDrawableTarget(textView, CompoundDrawableTarget.Placement.TOP)

        textView.setTextColor(textColor)
        textView.setLines(2)
        // Fixed cell of 76 by 75 units times ImageUtils.density, rounded, so at density 2.0 it is
        // 152 by 150 pixels.
        textView.layoutParams = RecyclerView.LayoutParams((76 * ImageUtils.density).roundToInt(), (75 * ImageUtils.density).roundToInt())
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.isAllCaps = true

        // Balanced breaking exists only from API 23 (M), so older devices keep the default
        // strategy.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            textView.breakStrategy = Layout.BREAK_STRATEGY_BALANCED
        }

        // Auto-sizing below needs the view to implement AutoSizeableTextView; otherwise check
        // throws IllegalStateException with this message.
        check(textView is AutoSizeableTextView) { "TextView is not AutoSizeableTextView. Try using AppCompatTextView instead." }
        // Sizes run from 8 to 9 sp in 1 sp steps, so the text is either 8 or 9 sp, whichever fits
        // the two lines.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView, 8, 9, 1, COMPLEX_UNIT_SP)

        // A color state list, so the text follows textColor normally and pressedColor while
        // pressed.
        textView.setTextColor(MSDrawable().normalColor(textColor).pressedColor(pressedColor).asColorStateList())

        // Side padding is 2 times density, so 4 pixels at density 2.0, with no vertical padding.
        val padding = (2 * ImageUtils.density).roundToInt()
        textView.setPadding(padding, 0, padding, 0)

        textView.compoundDrawablePadding = (3 * ImageUtils.density).roundToInt()
    }

    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    /**
     * Bitmap resources go straight to setIcon(BitmapDrawable). Anything else, such as a vector, is
     * first rasterized at a size scaled against ShortcutAdapter.ICON_SIZE, because
     * drawableMaker.build takes only a BitmapDrawable.
     */
    fun setIcon(@DrawableRes iconRes: Int) {
        val drawable = ContextCompat.getDrawable(itemView.context, iconRes)
        // A null drawable fails here with IllegalStateException rather than showing an empty icon.
        check(drawable != null) { "Failed to get drawable!" }
        if (drawable is BitmapDrawable) {
            setIcon(drawable)
        } else {
            // Scale the drawable to fit the icon size and render it into a bitmap
            val size = ShortcutAdapter.ICON_SIZE
            val rect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            rect.scaleToFit(Rect(0, 0, size, size), false)
            drawable.setBounds(0, 0, rect.width(), rect.height())
            val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) {
                drawable.bitmap
            } else {
                val (w, h) = drawable.bounds.width() to drawable.bounds.height()
                // coerceAtLeast(1) keeps createBitmap from getting a zero side, which it rejects;
                // a 0-pixel width becomes a 1-pixel bitmap.
                Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    drawable.setBounds(0, 0, w, h)
                    drawable.draw(canvas)
                }
            }
            setIcon(BitmapDrawable(itemView.context.resources, bitmap))
        }
    }

    /**
     * Same rasterizing path as setIcon(Int), but sized against ShortcutAdapter.BTN_SIZE and built
     * with largeIcon = true.
     */
    fun setLargeIcon(@DrawableRes iconRes: Int) {
        val drawable = ContextCompat.getDrawable(itemView.context, iconRes)
        check(drawable != null) { "Failed to get drawable!" }
        if (drawable is BitmapDrawable) {
            setLargeIcon(drawable)
        } else {
            // Scale the drawable to fit the button size and render it into a bitmap
            val size = ShortcutAdapter.BTN_SIZE
            val rect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            rect.scaleToFit(Rect(0, 0, size, size), false)
            drawable.setBounds(0, 0, rect.width(), rect.height())
            val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) {
                drawable.bitmap
            } else {
                val (w, h) = drawable.bounds.width() to drawable.bounds.height()
                Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    drawable.setBounds(0, 0, w, h)
                    drawable.draw(canvas)
                }
            }
            setLargeIcon(BitmapDrawable(itemView.context.resources, bitmap))
        }
    }

    /**
     * Clears the current icon first so a recycled row does not show the previous item's image
     * while the URL loads.
     */
    fun setIcon(url: String) {
        setIcon(null as BitmapDrawable?)
        lastUrl = url
        glide
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // On failure, drawableMaker.build(null) supplies the drawable shown in
                        // place of the remote image.
                        setIcon(drawableMaker.build(null))
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        setIcon(drawableMaker.build(resource as BitmapDrawable?))
                        return true
                    }
                }).into(imageTarget)
    }

    fun setIcon(icon: BitmapDrawable?) {
        setIcon(drawableMaker.build(icon))
    }

    fun setLargeIcon(icon: BitmapDrawable?) {
        setIcon(drawableMaker.build(icon, largeIcon = true))
    }

    /**
     * setCompoundDrawables draws the drawable within its current bounds rather than its intrinsic
     * size, and null clears the top slot. An AnimationDrawable stays on its first frame until
     * start() is called.
     */
    fun setIcon(icon: Drawable?) {
        textView.setCompoundDrawables(null, icon, null, null)
        if (icon is AnimationDrawable) {
            icon.start()
        }
    }

    /**
     * Clearing imageTarget cancels an in-flight Glide request, so a late result cannot land on the
     * holder after it is rebound.
     */
    fun onRecycle() {
        glide.clear(imageTarget)
        setIcon(null as BitmapDrawable?)
        // todo release reference for images
    }

    fun setupFromShortcutItem(shortcutItem: ShortcutItem) {

        text = shortcutItem.name

        // The first match wins: a ready drawable, then the large icon resource, then the normal
        // resource, then a non-empty URL, where 0 means no resource. With none of these the icon
        // is cleared, and an item with both iconRes and iconUrl shows only iconRes.
        when {
            shortcutItem.drawable != null -> setIcon(shortcutItem.drawable)
            shortcutItem.largeIconRes != 0 -> setLargeIcon(shortcutItem.largeIconRes)
            shortcutItem.iconRes != 0 -> setIcon(shortcutItem.iconRes)
            shortcutItem.iconUrl.isNullOrEmpty().not() -> setIcon(shortcutItem.iconUrl!!)
            else -> setIcon(null as BitmapDrawable?)
        }

        // The intent, if any, is started first and the clickListener still runs afterward, so an
        // item may use both.
        itemView.setOnClickListener { v ->
            shortcutItem.intent?.let { v.context.startActivity(it) }
            shortcutItem.clickListener?.invoke(v)
        }

        // With no longClickListener a null listener is passed; otherwise the wrapper returns true
        // so the long press is consumed.
        itemView.setOnLongClickListener(shortcutItem.longClickListener?.let {
            View.OnLongClickListener { v: View ->
                it(v)
                true
            }
        })
    }
}
