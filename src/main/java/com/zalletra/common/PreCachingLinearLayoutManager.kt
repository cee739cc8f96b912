/*
 * Vertical or horizontal linear layout that lays out extra space off screen.
 */
package com.zalletra.common

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class PreCachingLinearLayoutManager : LinearLayoutManager {
	constructor(
		context: Context,
		orientation: Int = RecyclerView.VERTICAL,
		reverseLayout: Boolean = false
	) : super(context, orientation, reverseLayout)

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0)
			: super(context, attrs, defStyleAttr, defStyleRes)

	/**
	 * Lays out at least 600 pixels beyond the visible area, so items are bound before they scroll
	 * in. A larger value from the superclass wins.
	 */
	override fun getExtraLayoutSpace(state: RecyclerView.State) = max(600, super.getExtraLayoutSpace(state))

}
