package com.zalletra.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import bolts.Task
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.services.ConfigurationManager
import pt.beware.RouteCore.RatingPoints
import kotlin.math.roundToInt

/**
 * Helper class to setup ratings views on a list item or view
 */
class RatingHelper(container: ViewGroup) {

	// The ratings textviews. Index is the same as the type ordinal.
	private val ratingViews: List<TextView> by lazy {
		listOf<TextView>(
				container.findViewById(R.id.rating1),
				container.findViewById(R.id.rating2),
				container.findViewById(R.id.rating3)
		)
	}

	private val color = BaseApp.theme().colorOverImage()

	// Incremented on every setRatings call so that callbacks from an earlier binding are ignored.
	private var generation = 0

	init {
		init()
	}

	fun init() {
		ratingViews.forEach {
			it.setTextColor(color)
			it.textSize = 14f
			it.typeface = ResourcesCompat.getFont(it.context, R.font.opensansregular)
		}
	}

	/**
	 * Sets the ratings and shows the ratings views on the respective layouts.
	 */
	fun setRatings(ratings: List<RatingPoints>?) {
		// Hide every view first so that types absent from this list stay hidden when the container
		// is reused.
		generation++
		ratingViews.forEach { it.setGone(true) }
		if (ratings == null) return
		for (r in ratings) {
			setRatingOnSpecificView(ratingViews, r, color)
		}
	}

	/**
	 * Displays one rating on the specified view
	 */
	private fun setRatingOnSpecificView(list: List<TextView>, rating: RatingPoints, color: Int) {

		// Throws if the configuration has not been loaded.
		val config = ConfigurationManager.getConfiguration()!!
		val ratingType = config.getRatingType(rating.ratingTypeId) ?: return
		val type = ratingType.type ?: return
		// The type ordinal must be 0 to 2, matching the three views; a higher ordinal throws.
		val view = list[type.ordinal]

		val gen = generation
		var t: Task<Void?> = Task.forResult(null)

		// The icon is loaded only while the view has no left drawable, so a reused view keeps its
		// icon and the already completed task shows the text at once.
		if (view.compoundDrawables[0] == null) {
			// With no icon path, the rating is skipped and its view stays gone.
			val iconImagePath = ratingType.iconImagePath ?: return
			val image = Image.url(iconImagePath).tint(color)
			// Icon box is 20 by 12 density units; at density 2 that is 40 by 24 px.
			val width = ImageUtils.density * 20
			val height = ImageUtils.density * 12
			image.crop = false
			image.maxWidth = width.roundToInt()
			image.maxHeight = height.roundToInt()
			t = image.placeOn(view, CompoundPlacement.LEFT).makeVoid()
		}

		// Text and visibility are set only after the icon is placed; if placement fails the view
		// stays gone.
		t.onSuccess {
			if (gen == generation) {
				view.text = rating.rating.toString()
				view.visibility = View.VISIBLE
			}
		}
	}
}
