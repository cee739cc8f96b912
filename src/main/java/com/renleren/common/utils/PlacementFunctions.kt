/*
 * Lets callers read or set a drawable the same way whether it sits in a TextView compound slot, an
 * ImageView or a View background. XFade wraps any of these to cross-fade to the new drawable.
 */
package com.renleren.common.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

object PlacementFunctions {

	interface DrawableDelegate {
		var drawable: Drawable?
	}

	class CompoundOfTextView(private val textView: TextView, private val placement: CompoundPlacement) : DrawableDelegate {
		override var drawable: Drawable?
			get() = textView.compoundDrawables[placement.index]
			set(value) {
				val compoundDrawables = textView.compoundDrawables
				compoundDrawables[placement.index] = value
				// setCompoundDrawables uses each drawable's current bounds, which is why XFade
				// copies the new drawable's bounds onto its transition drawable.
				textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
			}
	}

	class ImageOfImageView(private val imageView: ImageView, private val scaleType: ImageView.ScaleType?) : DrawableDelegate {
		override var drawable: Drawable?
			get() = imageView.drawable
			set(value) {
				// A null scaleType leaves the view's current scale type.
				scaleType?.let { imageView.scaleType = it }
				imageView.setImageDrawable(value)
			}
	}

	class BackgroundOfView(private val view: View) : DrawableDelegate {
		override var drawable: Drawable?
			get() = view.background
			set(value) {
				view.background = value
			}
	}

	class XFade(private val delegate: DrawableDelegate, private val millis: Int = 300) : DrawableDelegate {
		override var drawable: Drawable?
			get() = delegate.drawable
			set(value) {
				val transitionDrawable = AnimationUtils.getTransitionDrawable(delegate.drawable, value)
				value?.bounds?.let {
					transitionDrawable.bounds = it
				}
				delegate.drawable = transitionDrawable
				// The transition is started after it is installed in the delegate.
				transitionDrawable.startTransition(millis)
			}
	}

}
