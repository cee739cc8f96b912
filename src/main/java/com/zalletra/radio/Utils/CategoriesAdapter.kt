/*
 * Feeds an ExpandableListView with a single group whose children are all the radio categories in
 * dataList. The group header inflates an empty layout, so only the category rows are visible. Each
 * row is styled from its RadioCategories.selected flag. setNewCategory moves that flag to one
 * position and getSelectedCategory reads it back, so a caller changes the selection and then
 * refreshes the list to restyle the rows.
 */
package com.zalletra.radio.Utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.renleren.common.utils.ImageUtils
import com.zalletra.radio.R
import com.zalletra.radio.RadioCategories
import com.zalletra.radio.SelectedCategory
import kotlin.math.roundToInt

class CategoriesAdapter(
    private val context: Context,
    private var titleList: String,
    private val dataList: ArrayList<RadioCategories>
) : BaseExpandableListAdapter() {
    /**
     * Ignores listPosition because there is only one group, so every child index maps straight
     * into dataList.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        return this.dataList[expandedListPosition]
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertChildView: View?,
        parent: ViewGroup
    ): View {
        var convertView = convertChildView
        val category: RadioCategories = getChild(
            listPosition,
            expandedListPosition
        ) as RadioCategories
        // A new row is inflated only when no recycled view is supplied. Otherwise the recycled
        // view is restyled in place, which is why both branches below set typeface and colour.
        if (convertView == null) {
            val layoutInflater = this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.category_item_row, null)
        }
        val categoryName: TextView = convertView!!.findViewById(R.id.category_name) as TextView
        categoryName.text = category.category
        if (category.selected) {
            categoryName.typeface = Typeface.DEFAULT_BOLD
            categoryName.setTextColor(Color.parseColor("#272727"))
        } else {
            categoryName.typeface = Typeface.DEFAULT
            categoryName.setTextColor(Color.parseColor("#6a6a6a"))
        }
        // Only the first row gets a 13 dp top gap, for example 26 px at density 2.0. Other rows
        // reset it to zero so a recycled first row loses its gap.
        when (expandedListPosition) {
            0 -> convertView.setPadding(
                convertView.paddingLeft,
                (13 * ImageUtils.density).roundToInt(),
                convertView.paddingRight,
                convertView.paddingBottom
            )
            else -> convertView.setPadding(
                convertView.paddingLeft,
                (0 * ImageUtils.density).roundToInt(),
                convertView.paddingRight,
                convertView.paddingBottom
            )
        }
        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return this.dataList.size
    }

    override fun getGroup(listPosition: Int): Any {
        return this.titleList
    }

    override fun getGroupCount(): Int {
        return 1
    }

    /**
     * When no category is selected, the index is -1 and the name is empty.
     */
    fun getSelectedCategory(): SelectedCategory {
        val indexSelectedCategory = dataList.indexOfFirst { it.selected }
        val selectedCategory = dataList.firstOrNull { it.selected }?.category ?: ""
        return SelectedCategory(selectedCategory, indexSelectedCategory)
    }

    /**
     * Flags only the matching index and clears all others. A position outside dataList leaves no
     * category selected.
     */
    fun setNewCategory(categoryPosition: Int) {
        dataList.forEachIndexed { index, category -> category.selected = index == categoryPosition }
    }


    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * The header is an empty layout, so the group shows no title. titleList is only handed out
     * through getGroup.
     */
    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertGroupView: View?, parent: ViewGroup): View {
        var convertView = convertGroupView
        if (convertView == null) {
            val layoutInflater = this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.empty_layout, null)
        }

        return convertView!!
    }

    /**
     * Ids are plain positions rather than values tied to items, so they are not stable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
