/*
 * Base tab identified only by its code, which also supplies the default name through T and nameEn
 * through Localization.tfEN.
 */
package com.zalletra.filtertabs

import com.zalletra.app.T
import com.zalletra.customViews.tabs.HorizontalTabView
import pt.beware.common.Localization

open class Tab(
    val code: String,
    override val name: String = T(code),
    override val nameEn: String = Localization.tfEN(code)
) : HorizontalTabView.TabItem {

    /**
     * Tabs compare by code alone, ignoring subclass and names; non-Tab values fall back to
     * identity.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Tab -> code == other.code
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int = code.hashCode()
}
