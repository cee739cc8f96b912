/*
 * Holds one app-wide RecyclerView; reading it before assignment throws.
 */
package com.zalletra.home.v2

import androidx.recyclerview.widget.RecyclerView

object HomeVerticalList {
    lateinit var verticalList: RecyclerView
}
