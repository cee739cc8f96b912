/*
 * Item contract: a stable adapter ID, with a default view type of 0.
 */
package com.renleren.common.utils

interface CFRecyclerViewModel {
    fun getItemId(): Long
    fun getItemViewType() = 0
}
