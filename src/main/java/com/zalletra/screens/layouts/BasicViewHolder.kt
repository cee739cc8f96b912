/*
 * A plain holder that only carries the item view for AdapterConverter.
 */
package com.zalletra.screens.layouts

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BasicViewHolder(view: View): RecyclerView.ViewHolder(view)
