/*
 * Shows guests as a list of tappable rows and sends each tap back to the parent dialog fragment
 * for editing. The init block registers one row layout for Guest items and routes each bind to
 * bindRequests. That method fills the name and hint labels and sets the click listener. A row is
 * treated as a new guest whenever its first or last name is null.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.app.t
import com.zalletra.checkinnonius.R
import com.zalletra.checkinpestana.pestana.Guest

class CheckinGuestListAdapter(override val items: List<Guest>, context: Context, var fragmentParent: CheckinPestanaDialogFragment, val reservationEditData: PesCheckinFieldsData) : SimpleAdapter<Guest>(context, { it.id.toLong() }) {

    companion object { private val TAG = CheckinGuestListAdapter::class.java.simpleName }

    init {
        models {
            model(Guest::class) {
                inflate(R.layout.checkin_summary_guest_item)
                binding { model: Guest -> bindRequests(model, this) }
            }
        }
    }

    internal fun bindRequests(guest: Guest, itemView: View) {

        val notFilledGuest = guest.firstname==null||guest.lastname==null

        // If both names are set but blank, e.g. "" and "", the trimmed " " becomes "" and the
        // label text is set to null.
        itemView.findViewById<AppCompatTextView>(R.id.guest_name).text = if (notFilledGuest) t("new_guest") else "${ guest.firstname} ${ guest.lastname}".trim().let { if (it.isNotEmpty()) it else null }
        itemView.findViewById<AppCompatTextView>(R.id.press_edit_label).text = if (notFilledGuest) t("press_to_add") else t("press_to_edit")

        itemView.findViewById<LinearLayout>(R.id.ll_item_parent_layout).setOnClickListener {
            // The index is found by searching items when the row is clicked, not fixed when it was
            // bound.
            fragmentParent.editGuest(guest, items.indexOf(guest), reservationEditData)
        }
    }
}
