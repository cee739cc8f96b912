package com.zalletra.guestassistant.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalletra.guestassistant.R

/**
 * A placeholder fragment containing a simple view.
 */
class PlaceholderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_tab, container, false)
        val textView: TextView = root.findViewById(R.id.section_label)
        // Without newInstance, arguments is null and null is passed to the format instead of a
        // number.
        textView.text = getString(R.string.section_format, arguments?.getInt(ARG_SECTION_NUMBER))
        return root
    }

    companion object {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Int): PlaceholderFragment {
            return PlaceholderFragment().apply {
                // Kept in the arguments bundle so the number survives the system recreating the
                // fragment through its empty constructor.
                arguments = bundleOf(ARG_SECTION_NUMBER to sectionNumber)
            }
        }
    }
}
