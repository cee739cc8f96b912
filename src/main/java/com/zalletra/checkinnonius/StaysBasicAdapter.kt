/*
 * Shows each reservation response as a row with the guest name, reservation code and stay dates. A
 * tap on a row is passed to the parent dialog fragment's select. The init block registers one
 * layout for the item type, and every bind goes through bindRequests.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.app.t
import com.zalletra.hub.HubAuthenticationResponse

/**
 * The stable key for each item is its id, forced non-null with !! and converted to Long, so an
 * item with a null id fails when its key is read.
 */
internal class StaysBasicAdapter(
    override val items: List<HubAuthenticationResponse>,
    context: Context,
    var fragmentParent: CheckinNoniusDialogFragment
) : SimpleAdapter<HubAuthenticationResponse>(context, { it.id!!.toLong() }) {

    init {
        models {
            model(HubAuthenticationResponse::class) {
                inflate(R.layout.pestana_reservation_item)
                binding { reservation ->
                    bindRequests(reservation, this)
                }
            }
        }
    }

    internal fun bindRequests(reservation: HubAuthenticationResponse, itemView: View) {
        // Null or blank name parts are dropped before joining with single spaces. For example, a
        // null title with "Ana" and "Silva" gives "Ana Silva", and all parts missing gives an
        // empty text.
        itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).text = listOf(reservation.guest?.title, reservation.guest?.firstName, reservation.guest?.lastName)
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")

        // The mapper booking value is used only when the extended block or its reservation_number
        // is null.
        itemView.findViewById<AppCompatTextView>(R.id.tv_reservation_code).text = reservation.extended?.reservation_number ?: reservation.mapper?.booking

        itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).text = t("Check_in")
        // Only the date part of the ISO timestamp is shown
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_in).text = reservation.arrival?.split("T")?.first()
        itemView.findViewById<AppCompatTextView>(R.id.tv_check_out).text = t("Check_out")
        // As with arrival, only the text before the first "T" is kept, and a string with no "T" is
        // shown whole.
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_out).text = reservation.departure?.split("T")?.first()
        val container = itemView.findViewById<LinearLayout>(R.id.ll_item_parent_layout)
        // The listener captures this row's reservation, so a rebind of the view replaces it with
        // the new item.
        container.setOnClickListener {
            fragmentParent.select(reservation)
        }
    }

    companion object {
        private val TAG = StaysBasicAdapter::class.java.simpleName
    }
}
