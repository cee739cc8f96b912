package com.zalletra.entity

import android.content.Context
import android.content.Intent
import com.zalletra.content.EntityDetailActivity

/**
 * Intents to the entity (hotel) detail screen, optionally opened on one of its tabs.
 */
object EntityIntent {

    private const val VIEW_INDEX_KEY = "entity_view_index"

    @JvmStatic
    @JvmOverloads
    fun intent(context: Context, viewIndex: Int = -1): Intent =
            Intent(context, EntityDetailActivity::class.java).putExtra(VIEW_INDEX_KEY, viewIndex)

    /** The tab to open, or -1 when none was asked for. */
    @JvmStatic
    fun getViewIndex(intent: Intent): Int = intent.getIntExtra(VIEW_INDEX_KEY, -1)
}
