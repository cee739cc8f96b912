/*
 * Shows reservations as rows of one inflated layout, registered for Reservation in the init block.
 * Each bind fills in the hotel code, confirmation number, check-in and check-out labels looked up
 * through t, and the two dates, then sends a row click back to the parent dialog fragment's
 * select.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.app.t
import com.zalletra.checkinnonius.R
import com.zalletra.checkinpestana.pestana.Reservation
import org.threeten.bp.format.DateTimeFormatter

/**
 * Each item id is internalId parsed as a Long, so a non-null internalId must hold a numeric string;
 * a reservation without an internalId uses its hash code instead.
 */
class ReservationsPestanaAdapter(override val items: List<Reservation>, context: Context, var fragmentParent: CheckinPestanaDialogFragment) : SimpleAdapter<Reservation>(context, { it.internalId?.toLong() ?: it.hashCode().toLong() }) {

    init {
        models {
            model(Reservation::class) {
                inflate(R.layout.pestana_reservation_item)
                binding { model ->
                    bindRequests(model, this)
                }
            }
        }
    }

    // Called from the binding block with the item's view; every findViewById lookup runs again on
    // each bind.
    fun bindRequests(reservation: Reservation, itemView: View) {
        itemView.let {
            it.findViewById<AppCompatTextView>(R.id.tv_hotel_name).text = reservation.hotelcode
            it.findViewById<AppCompatTextView>(R.id.tv_reservation_code).text = reservation.confirmationNumber
            it.findViewById<AppCompatTextView>(R.id.tv_check_in).text = t("Check_in")
            // The pattern keeps only the date, dropping time and offset; a null arrival or
            // departure sets null text, so the view shows nothing.
            it.findViewById<AppCompatTextView>(R.id.tv_date_check_in).text = reservation.arrival?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            it.findViewById<AppCompatTextView>(R.id.tv_check_out).text = t("Check_out")
            it.findViewById<AppCompatTextView>(R.id.tv_date_check_out).text = reservation.departure?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            // Each bind sets a new listener on the row's parent layout, replacing any earlier one
            // on that view.
            it.findViewById<LinearLayout>(R.id.ll_item_parent_layout).setOnClickListener {
                fragmentParent.select(reservation)
            }

        }
    }

    companion object {
        private val TAG = ReservationsPestanaAdapter::class.java.simpleName
    }
}
