/*
 * Shows a list of languages and reports which one was tapped. newInstance stores the listener and
 * the language list in fields. When the view is created, onViewCreated finds the list, lets the
 * base class add a header if needed, and calls initList to attach an adapter over the stored
 * languages. A tap reads the language from the adapter, passes its code to SetupHelpers and then
 * notifies the listener.
 */
package com.zalletra.changelocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.LocalizationUtils
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.app.SetupHelpers
import com.zalletra.entity.BaseFragment
import kotlin.math.roundToInt

class ChooseLanguageFragment : BaseFragment() {

    /**
     * Assigned only in newInstance; initList hands it to the adapter as it stands.
     */
    private var languages: List<LocalizationUtils.Lang>? = null;
    private var clickListener: OnLanguageClickListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_destination, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list) as ObservableListView
        addHeaderIfNeeded(listView, listView.parent as ViewGroup)
        initList()
    }

    private lateinit var listView : ObservableListView

    private fun initList() {
        // The base adapter builds each row as a TextView, and this subclass then fixes its size,
        // padding and style.
        listView.adapter = object : CFArrayAdapter<LocalizationUtils.Lang>(requireActivity(), languages) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = super.getView(position, convertView, parent) as TextView

                // Rows are 50 density-scaled pixels tall with 10 on each side, so at density 2 a
                // row is 100 px high with 20 px padding, rounded to the nearest pixel.
                item.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * ImageUtils.density).roundToInt())
                item.setPadding((10 * ImageUtils.density).roundToInt(), 0, (10 * ImageUtils.density).roundToInt(), 0)

                SetupHelpers.setTextViewStyle(item)

                return item
            }

            // The row text is the item's toString with its first letter upper-cased.
            override fun getItemText(item: LocalizationUtils.Lang): CharSequence {
                return item.toString().capitalize()
            }
        }

        // SetupHelpers is called before the listener, so the listener runs only after that call
        // returns.
        listView.setOnItemClickListener { parent, view, position, id ->
            val item: LocalizationUtils.Lang = parent.adapter.getItem(position) as LocalizationUtils.Lang
            SetupHelpers.setCorrectLanguageAndSystemLanguageIfGP(item.code)
            clickListener?.onLanguageSelected(item)
        }
    }

    interface OnLanguageClickListener {
        fun onLanguageSelected(location: LocalizationUtils.Lang)
    }

    companion object {
        @JvmStatic
        fun newInstance(selectionListener: ChooseLanguageFragment.OnLanguageClickListener, langs: List<LocalizationUtils.Lang>): ChooseLanguageFragment {
            val fragment = ChooseLanguageFragment()
            // The listener and the list are set as plain fields on the new instance rather than
            // passed as arguments.
            fragment.clickListener = selectionListener
            fragment.languages = langs;
            return fragment
        }
    }
}
