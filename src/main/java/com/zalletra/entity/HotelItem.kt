package com.zalletra.entity

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

/**
 * The hotel (entity) itself as a point on a map: its name at its coordinates.
 */
class HotelItem(private val hotelName: String?, private val latitude: Double, private val longitude: Double) : BaseRouteCoreGoogleMapBridge.MapItem {
    override fun getTitle(): String? = hotelName
    override fun getName(): String? = hotelName
    override fun getItemLatitude(): Double = latitude
    override fun getItemLongitude(): Double = longitude
    override fun hasLocation(): Boolean = true
}
