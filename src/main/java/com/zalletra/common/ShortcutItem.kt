/*
 * Holds one shortcut's label, its icon source (a URL, resource ids or a ready Drawable), its
 * launch Intent and optional click and long-click handlers. As a data class, its equality compares
 * every field, the listeners and the drawable included.
 */
package com.zalletra.common

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

data class ShortcutItem(val name: String,
                        val iconUrl: String? = null,
                        val largeIconRes: Int = 0,
                        val iconRes: Int = 0,
                        val drawable: Drawable? = null,
                        val intent: Intent? = null,
                        val clickListener: ((view: View) -> Unit)? = null,
                        val longClickListener: ((view: View) -> Unit)? = null,
                        val nameCode: String? = null) {

    /**
     * Leaves the remaining fields at their defaults.
     */
    constructor(name: String, iconUrl: String?, intent: Intent?) : this(name, iconUrl = iconUrl, iconRes = 0, intent = intent)

    constructor(name: String, iconRes: Int, intent: Intent?) : this(name, iconUrl = null, iconRes = iconRes, intent = intent)
}
