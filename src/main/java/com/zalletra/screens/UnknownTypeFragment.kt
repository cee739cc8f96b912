/*
 * Fragment that shows a title from its arguments as centered white text on a red background.
 * Create it through instantiate, which stores the title under the TITLE key.
 */
package com.zalletra.screens

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zalletra.entity.BaseFragment

class UnknownTypeFragment : BaseFragment() {

    companion object {

        const val TITLE = "TITLE"
        fun instantiate(title: String): UnknownTypeFragment {
            val frag = UnknownTypeFragment()
            frag.arguments = bundleOf(TITLE to title)
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): TextView {
        return TextView(activity).apply {
            // If the arguments or the key are missing, the literal default string passed here is
            // shown.
            text = arguments?.getString(TITLE, "bof")
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.RED)
            gravity = Gravity.CENTER
        }
    }

}
