package com.zalletra.guestassistant.commonui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import kotlin.math.roundToInt

/**
 * The small centred grey title that separates groups of rows (dates in the chat, request states).
 * Its text is set when a row is bound.
 */
@JvmName("sectionViewOf")
fun Context.sectionView(): TextView = TextView(this).apply {
    val padding = (8 * ImageUtils.density).roundToInt()
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setPadding(padding, padding * 2, padding, padding)
    gravity = Gravity.CENTER
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    setTextColor(Color.GRAY)
    isAllCaps = true
}

fun sectionView(context: Context): TextView = context.sectionView()

/**
 * The view of an empty list: the text with the icon above it, centred, pushed down by [yOffset]
 * pixels.
 */
fun makeTextViewForEmpty(text: String, context: Context, yOffset: Int, icon: Image?): TextView = TextView(context).apply {
    val padding = (16 * ImageUtils.density).roundToInt()
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setPadding(padding, yOffset, padding, padding)
    gravity = Gravity.CENTER
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    setTextColor(Color.GRAY)
    compoundDrawablePadding = padding
    this.text = text
    icon?.placeOn(this, CompoundPlacement.TOP)
}
