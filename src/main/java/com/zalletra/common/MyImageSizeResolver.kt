/*
 * Resolves image bounds as the parent does, against a padded width that never drops below a
 * minimum.
 */
package com.zalletra.common

import android.graphics.Rect
import ru.noties.markwon.renderer.ImageSize
import ru.noties.markwon.renderer.ImageSizeResolverDef
import kotlin.math.max

/**
 * Same as ImageSizeResolverDef but also imposes a min size.
 */
class MyImageSizeResolver(private val minWidth: Int = 0, val padding: Int = 0) : ImageSizeResolverDef() {
	override fun resolveImageSize(imageSize: ImageSize?, imageBounds: Rect, canvasWidth: Int, textSize: Float): Rect {
		// Padding is subtracted before the floor applies: with canvas 300, padding 40 and minWidth
		// 400, 400 is used, not 260.
		return super.resolveImageSize(imageSize, imageBounds, max(canvasWidth - padding, minWidth), textSize)
	}
}
