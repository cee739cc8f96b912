/*
 * Tab fixed to the favCode key, so every FavTab instance compares equal.
 */
package com.zalletra.filtertabs

class FavTab : Tab(favCode) {
    companion object {
        val favCode = "Label_wdaa_favorites"
    }
}
