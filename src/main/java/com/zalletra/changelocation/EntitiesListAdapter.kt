package com.zalletra.changelocation

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renleren.common.utils.CFArrayAdapter
import com.zalletra.entity.EntityMember

/**
 * A list of group members, by name. A tap on a row is passed to the listener; the member whose
 * app id is selectedAppId (the current one, if any) is shown in bold.
 */
class EntitiesListAdapter(
        context: Context?,
        private val selectedAppId: Int?,
        items: List<EntityItem>
) : CFArrayAdapter<EntitiesListAdapter.EntityItem>(requireNotNull(context), items) {

    /** One row: the member and the name it is listed under. */
    class EntityItem(val originalMember: EntityMember) {
        val name: String? get() = originalMember.entityName

        override fun toString(): String = name ?: ""

        companion object {
            fun convertMembers(members: List<EntityMember>): List<EntityItem> = members.map { EntityItem(it) }
        }
    }

    private var listener: ((EntityItem) -> Unit)? = null

    fun setListener(listener: (EntityItem) -> Unit) {
        this.listener = listener
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)
        (view as? TextView)?.setTypeface(null, if (item != null && item.originalMember.appId == selectedAppId) Typeface.BOLD else Typeface.NORMAL)
        view.setOnClickListener { item?.let { listener?.invoke(it) } }
        return view
    }
}
