/*
 * Gives implementers a TAG that returns the runtime class's simple name.
 */
package com.zalletra

interface AutoTAG {
    val TAG: String get() = javaClass.simpleName
}
