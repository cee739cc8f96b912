/*
 * Holds any given view as a plain RecyclerView row with no state of its own.
 */
package com.zalletra.news

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BasicViewHolder(view: View) : RecyclerView.ViewHolder(view)
