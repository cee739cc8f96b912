/*
 * Defines a closed set of point models that share the same fields, with two variants that differ
 * only by type.
 */
package com.zalletra.places

import bolts.Task
import pt.beware.RouteCore.RCLocation

sealed class PointVM {
	abstract val pointId: Int
	abstract val title: String
	/**
	 * The only mutable member, so distance can be set or replaced after construction, and null is
	 * allowed.
	 */
	abstract var distance: Float?
	abstract val requestTypeId: Int
	/**
	 * A bolts Task, so callers must wait on it or continue from it to get the URL.
	 */
	abstract val firstGalleryUrlTask: Task<String>
	abstract val location: RCLocation
	abstract val firstPosition: Boolean

	/**
	 * Nested here but not a PointVM subtype, so it is not one of the sealed variants.
	 */
	class PlacesUpdateLocationFailed(cause: Throwable): Exception(cause)

	data class GenericPoint(override val pointId: Int,
	                        override val title: String,
	                        override var distance: Float?,
	                        override val requestTypeId: Int,
	                        override val firstGalleryUrlTask: Task<String>,
	                        override val location: RCLocation,
	                        override val firstPosition: Boolean)
		: PointVM()

	/**
	 * Has the same fields as GenericPoint, but a GenericPointBig never equals a GenericPoint.
	 */
	data class GenericPointBig(override val pointId: Int,
	                           override val title: String,
	                           override var distance: Float?,
	                           override val requestTypeId: Int,
	                           override val firstGalleryUrlTask: Task<String>,
	                           override val location: RCLocation,
	                           override val firstPosition: Boolean)
		: PointVM()
}
