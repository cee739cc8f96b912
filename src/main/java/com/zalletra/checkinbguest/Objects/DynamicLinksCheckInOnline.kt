/*
 * Holds an optional online check-in URL, null by default.
 */
package com.zalletra.checkinbguest.Objects

data class DynamicLinksCheckInOnline(var url : String? = null)
