/*
 * Tab fixed to the allCode key, so every AllTab instance compares equal.
 */
package com.zalletra.filtertabs

class AllTab : Tab(allCode) {
    companion object {
        val allCode = "Label_wdaa_contents_all"
    }
}
