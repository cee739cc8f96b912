/*
 * Adult and child head counts.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class Participants(@SerializedName("adult") val adult: Int, @SerializedName("child") val child : Int){
    /**
     * Total head count; for example, 2 adults and 1 child give 3.
     */
    fun getTotal() = adult + child
}
