package com.zalletra

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class CompoundDrawableTarget(private val textView: TextView, private val placement: Placement) :
    CustomViewTarget<TextView, Drawable>(textView) {

    enum class Placement { LEFT, TOP, RIGHT, BOTTOM }

    // The resource last placed by this target, which Glide may release when it clears
    private var shown: Drawable? = null

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        shown = resource
        placeOnCompound(textView, placement, resource)
    }

    private fun placeOnCompound(view: TextView, placement: Placement, drawable: Drawable?) {
        // The array is ordered left, top, right, bottom. Only the slot for the placement is
        // replaced, so the other three drawables stay.
        val intrinsicDrawables: Array<Drawable?> = view.getCompoundDrawables()
        when (placement) {
            Placement.LEFT -> intrinsicDrawables[0] = drawable
            Placement.TOP -> intrinsicDrawables[1] = drawable
            Placement.RIGHT -> intrinsicDrawables[2] = drawable
            Placement.BOTTOM -> intrinsicDrawables[3] = drawable
        }
        // Bounds come from each drawable's own intrinsic size.
        view.setCompoundDrawablesWithIntrinsicBounds(intrinsicDrawables[0], intrinsicDrawables[1], intrinsicDrawables[2], intrinsicDrawables[3])
    }

    /**
     * Failure leaves the compound drawables unchanged. Clearing puts the placeholder, or nothing,
     * in a slot that still shows the released resource, so that resource is no longer drawn.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceCleared(placeholder: Drawable?) {
        if (shown != null && textView.compoundDrawables[placement.ordinal] === shown) placeOnCompound(textView, placement, placeholder)
        shown = null
    }
}
