/*
 * Adapts one coordinate to the map bridge's MapItem, always with a location and a null title.
 */
package com.zalletra.ads

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

class AdMapItem(private val name: String, val lat: Double, val lng: Double) : BaseRouteCoreGoogleMapBridge.MapItem {
  override fun getTitle() = null
  override fun getItemLatitude() = lat
  override fun getItemLongitude() = lng
  override fun getName() = name
  override fun hasLocation() = true
}
