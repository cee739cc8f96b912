package com.zalletra.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zalletra.filtertabs.AllTab
import com.zalletra.filtertabs.Tab
import com.zalletra.services.EventFacade
import pt.beware.RouteCore.Event

/**
 * The list of the agenda screen: the valid events by start date, filtered by the category tab the
 * activity selects. Tells its AgendaActivity once its view exists, so the tabs can be built.
 */
class AgendaFragment : Fragment() {

    private var events: List<Event> = emptyList()
    private var listView: ListView? = null
    private var adapter: AgendaAdapter<Event>? = null

    /** The events shown now, for the map. */
    var currentPoints: List<Event> = emptyList()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ListView(inflater.context).apply {
            divider = null
            listView = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AgendaActivity)?.onFragmentViewCreated()
    }

    override fun onResume() {
        super.onResume()
        adapter?.useLocation()
    }

    override fun onPause() {
        super.onPause()
        adapter?.stopLocating()
    }

    /**
     * Loads the events (reads the database: call off the main thread) and returns the category tabs
     * for them: All first, then one per event subtype. No tabs when there is at most one subtype.
     */
    fun updateCategories(): List<Tab> {
        events = EventFacade.getAllValid()
        val categories = events.asSequence()
                .mapNotNull { it.subTypeNameCode?.trim()?.takeIf { code -> code.isNotEmpty() } }
                .distinct()
                .map { Tab(it) }
                .sortedBy { it.name }
                .toList()
        if (categories.size <= 1) return emptyList()
        return listOf<Tab>(AllTab()) + categories
    }

    /** Shows the events of the category code; all of them for null or the All tab. */
    fun filterEvents(code: String? = null) {
        val filtered = if (code == null || code == AllTab.allCode) events else events.filter { it.subTypeNameCode == code }
        currentPoints = filtered
        adapter?.stopLocating()
        val newAdapter = AgendaAdapter(requireContext(), filtered.toMutableList())
        adapter = newAdapter
        listView?.adapter = newAdapter
        if (isResumed) newAdapter.useLocation()
    }
}
