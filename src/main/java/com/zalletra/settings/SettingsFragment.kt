/*
 * Builds the settings list: onCreateView inflates the layout, and onViewCreated styles the
 * ListView, binds a SettingsAdapter with its default options, and shows the version name in its
 * own font. A triple tap on the version label flips remote logging through AppObservables and
 * shows the new state in a toast.
 */
package com.zalletra.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.TripleTapTouchListener
import com.zalletra.R
import com.zalletra.app.AppObservables
import kotlin.math.roundToInt

class SettingsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.settings_list_layout, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        val lv = view.findViewById<ListView>(R.id.list)
        val value = Color.parseColor("#e6e6e6")
        lv.divider = ColorDrawable(value)
        // The one-unit divider is scaled by ImageUtils.density and rounded, so a density of 2.75
        // gives 3 pixels and a density of 1 gives 1 pixel.
        lv.dividerHeight = (1 * ImageUtils.density).roundToInt()
        lv.setPadding(0, 0, 0, 0)
        lv.adapter = SettingsAdapter(context, SettingsAdapter.defaultOptions)

        val versionNumber = view.findViewById<TextView>(R.id.versionNumber)
        versionNumber.typeface = ResourcesCompat.getFont(versionNumber.context,R.font.opensansregular)

        versionNumber.text = SettingsAdapter.getVersionName(context)

        // The listener is set on the same versionNumber view; the lambda switches the setting
        // first, then uses the new value for the toast text and returns it.
        TripleTapTouchListener.set(view.findViewById<TextView>(R.id.versionNumber)) {
            val remoteLogging = AppObservables.switchRemoteLogging()
            Toast.makeText(activity, "Remote logging is now ${if (remoteLogging) "enabled" else "disabled"}!", Toast.LENGTH_SHORT).show()
            remoteLogging
        }
    }

    companion object {
        private val TAG = "B2BSettingsFragment"
    }
}
