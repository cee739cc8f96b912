/*
 * Builds the home screen's horizontal sections in code, with no layout XML. Each section is a
 * vertical root of fixed height, sized as an item of the outer RecyclerView, that stacks a styled
 * title over a horizontal RecyclerView; the search variant also adds a search row and a hidden
 * empty state. The private helpers hold the title styling and list setup that both variants share.
 * The finished views go to a factory the caller supplies, which makes the NewHomeMenuViewHolder.
 * Every size is given in dp and turned into pixels with ImageUtils.density.
 */
package com.zalletra.home.v2

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import kotlin.math.roundToInt

/**
 * Multiplies by the screen density and rounds to the nearest pixel, e.g. 10 dp at a density of
 * 2.75 is 27.5, which becomes 28 px.
 */
private fun dp(value: Int) = (value * ImageUtils.density).roundToInt()

/**
 * The text colour is read from AppObservables once, when the view is made. The bottom padding is
 * only 5 dp so the title sits close to the list under it.
 */
private fun sectionHeader(context: Context) = AppCompatTextView(context).apply {
    setTextColor(AppObservables.textColor())
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    typeface = ResourcesCompat.getFont(context, R.font.opensanssemibold)
    setPadding(dp(10), dp(10), dp(10), dp(5))
}

/**
 * With clipToPadding off, the 5 dp side padding only insets the first and last cards, and cards
 * still draw inside the padding while scrolling.
 */
private fun horizontalList(context: Context) = RecyclerView(context).apply {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    setPadding(dp(5), 0, dp(5), 0)
    clipToPadding = false
}

/**
 * The layout params are RecyclerView.LayoutParams because this root is itself an item of the home
 * RecyclerView. The height is already in pixels and is fixed; the width fills the parent.
 */
private fun sectionRoot(context: Context, height: Int) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
}

/**
 * A home section of the given height: a header above a horizontal list, handed to [create] to make
 * the section's holder.
 */
internal fun createSectionLayout(context: Context, height: Int,
                                 create: (ViewGroup, TextView, RecyclerView) -> NewHomeMenuViewHolder<*>): NewHomeMenuViewHolder<*> {
    val root = sectionRoot(context, height)
    val header = sectionHeader(context)
    val recyclerView = horizontalList(context)
    // Views are added in order, so the title sits above the list. Because the root's height is
    // fixed, the list is measured in whatever height the title leaves.
    root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    root.addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    // The holder the factory returns is returned unchanged, and the views are already attached
    // when the factory gets them.
    return create(root, header, recyclerView)
}

/**
 * Like [createSectionLayout], with a search box under the title and an empty state shown instead
 * of the list when the search finds nothing. The header holds the title (child 0) and the search
 * row (child 1, its edit text at child 0); the empty state holds a row with an icon (child 0) and
 * its text (child 1).
 */
internal fun createSectionLayoutWithSearchbox(context: Context, height: Int,
                                              create: (ViewGroup, LinearLayout, LinearLayout, RecyclerView) -> NewHomeMenuViewHolder<*>): NewHomeMenuViewHolder<*> {
    val root = sectionRoot(context, height)

    // The header is a vertical LinearLayout built here, so the child indices in the doc comment
    // hold: title at 0, search row at 1.
    val header = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    header.addView(sectionHeader(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    val searchRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(dp(10), 0, dp(10), dp(5))
    }
    val searchText = AppCompatEditText(context).apply {
        setSingleLine(true)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // The search icon is drawn at the start of the field as a compound drawable, at its own
        // intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, 0, 0)
    }
    // A width of 0 with a weight of 1 lets the edit text fill the whole width of the row.
    searchRow.addView(searchText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    header.addView(searchRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    val emptyState = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        // The empty state starts as GONE, so it takes no space until something makes it visible.
        visibility = android.view.View.GONE
    }
    val emptyRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    emptyRow.addView(ImageView(context).apply { setImageResource(R.drawable.ic_search_black_24dp) })
    // This text view is created here with no text, only the grey colour and a 5 dp gap after the
    // icon.
    emptyRow.addView(AppCompatTextView(context).apply {
        setTextColor(Color.GRAY)
        setPadding(dp(5), 0, 0, 0)
    })
    emptyState.addView(emptyRow)

    val recyclerView = horizontalList(context)
    // The order is header, then empty state, then list, so when the empty state is shown it
    // appears between the search box and the list.
    root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    root.addView(emptyState, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    root.addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return create(root, header, emptyState, recyclerView)
}
