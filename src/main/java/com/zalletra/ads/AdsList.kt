/*
 * An ArrayList of ads whose filter copies into a new AdsList the ads whose adScreens contain a
 * screen, using AdScreen equality, and logs before and after.
 */
package com.zalletra.ads

import com.renleren.common.utils.Log

class AdsList() : ArrayList<Ad>() {

    constructor(list: List<Ad>) : this() {
        addAll(list)
    }

    fun filter(screen: AdScreen) = Log.d("Filtering ads for $screen").let {
        filterTo(AdsList()) { screen in it.adScreens }
    }.apply { Log.i(toString()) }
}
