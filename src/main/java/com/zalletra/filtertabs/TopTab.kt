/*
 * Tab fixed to the topCode key, so every TopTab instance compares equal.
 */
package com.zalletra.filtertabs

class TopTab : Tab(topCode) {
    companion object {
        val topCode = "Label_wdaa_contents_top"
    }
}
