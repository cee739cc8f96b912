/*
 * Shows one reservation's details as a list, choosing the reservation by a code passed in the
 * launching intent. onCreate stores that code before building the UI, because both the navbar
 * title and the lazy observable read it. Assigning the adapter in initUI is what first builds the
 * lazy adapter and observable. The repository stream is mapped to one header row followed by one
 * row per rate detail. The adapter gets each row's itemId and picks a layout and binder by row
 * class.
 */
package com.zalletra.stays

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.ObservableSimpleAdapter
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.checkinpestana.Bd.ReservationsRepository
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.setElevation
import io.reactivex.Observable
import org.koin.android.ext.android.inject
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import java.util.Locale
import kotlin.math.roundToInt

class StaysDetails : AppCompatActivity() {

    private val reservationsRepository : ReservationsRepository by inject()
    private lateinit var reservationClicked: String
    private lateinit var rvDetailsList: RecyclerView

    /**
     * Header rows always use itemId 1, and rate rows use 2 plus their index, so ids in one list
     * stay distinct: three rate details get 2, 3 and 4.
     */
    sealed class StaysDetailsRowVM(open val itemId: Long) {
        data class HeaderRow(val screenId: Long, val numberGuests: String?, val roomType: String?,
            val roomNumber: String?, val check_in_date: OffsetDateTime, val check_out_date: OffsetDateTime) : StaysDetailsRowVM(1L)
        data class RateDetailsRow(val screenId: Long, val description: String?, override val itemId: Long = 2L) : StaysDetailsRowVM(itemId)
    }

    /**
     * Lazy so that reservationClicked is read only after onCreate has set it; reading it earlier
     * would throw. When rateDetails is null, the list holds only the header row.
     */
    private val detailsObservable: Observable<List<StaysDetailsRowVM>> by lazy {
        reservationsRepository.getReservationByCode(reservationClicked)
            .map { reservation ->
                listOf<StaysDetailsRowVM>(StaysDetailsRowVM.HeaderRow(reservation.id!!, reservation.numberGuests, reservation.roomTypeName,
                    reservation.roomNumber, reservation.check_in_date, reservation.check_out_date)) +
                (reservation.rateDetails?.mapIndexed { index, rateDetail -> StaysDetailsRowVM.RateDetailsRow(reservation.id!!, rateDetail, 2L + index) } ?: emptyList())
            }
    }

    private val staysDetailsAdapter by lazy { DetailsAdapter(this, detailsObservable) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extras bundle or key fails here through the non-null assertions, before any UI
        // is built.
        reservationClicked = intent.extras!!.getString("RESERVATION_CODE")!!
        initUI()
    }

    override fun onResume() {
        super.onResume()
        StaysAnalytics.analytics.screen(this, "STAYS_DETAIL")
    }

    private fun initUI() {
        setContentView(R.layout.stays_details)
        initNavbar(findViewById(R.id.navbar_stays_details))
        rvDetailsList = findViewById<RecyclerView>(R.id.rv_stays_details).apply {
            layoutManager = PreCachingLinearLayoutManager(this@StaysDetails)
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // 2dp wide scroll bar
            scrollBarSize = (2 * ImageUtils.density).roundToInt()
        }
        rvDetailsList.adapter = staysDetailsAdapter
    }

    private fun initNavbar(navbar: NavBar) {
        // Translated label, a space, then the raw reservation code.
        val title = "${t("reservation_nr")} ${reservationClicked}"

        navbar.setBackButton()
        navbar.setTitle(title)
        navbar.setElevation(true)
    }

    inner class DetailsAdapter(context: Context, observable: Observable<List<StaysDetailsRowVM>>)
        : ObservableSimpleAdapter<StaysDetailsRowVM>(context, observable, { it.itemId }) {

        init {
            // Each row class is registered with its own layout and binding function, which
            // receives the bound model and the row view.
            models {
                model(StaysDetailsRowVM.HeaderRow::class) {
                    inflate(R.layout.stays_details_header_row)
                    binding { bindHeader(it, this) }
                }
                model(StaysDetailsRowVM.RateDetailsRow::class) {
                    inflate(R.layout.stays_details_rate_row)
                    binding { bindRateDetails(it, this) }
                }
            }
        }
    }

    private fun bindHeader(data: StaysDetailsRowVM.HeaderRow, itemView: View) {
        itemView.findViewById<AppCompatTextView>(R.id.tv_guests_row).text = data.numberGuests
        // Surrounding whitespace is trimmed for display, and a null room type stays null.
        itemView.findViewById<AppCompatTextView>(R.id.tv_room_row).text = data.roomType?.trim()
        itemView.findViewById<AppCompatTextView>(R.id.tv_check_in_row).text = getFormatedDate(data.check_in_date)
        itemView.findViewById<AppCompatTextView>(R.id.tv_check_out_row).text = getFormatedDate(data.check_out_date)
    }

    private fun bindRateDetails(data: StaysDetailsRowVM.RateDetailsRow, itemView: View) {
        itemView.findViewById<AppCompatTextView>(R.id.tv_description).text = data.description
    }

    // Medium date in the local zone, keeping only the part before the first comma
    private fun getFormatedDate(dateTime: OffsetDateTime): String {

        val locale = Locale.getDefault()

        // The instant is kept and moved to the device zone, so near midnight the shown day can
        // differ from the day in the stored offset.
        val localDateTime = dateTime.atZoneSameInstant(ZoneId.systemDefault())
        val formattedDate = localDateTime.format(FormatterCache.get(locale, FormatterCache.Style.MediumDate))

        // With no comma in the formatted text, the whole string is returned unchanged.
        return formattedDate.split(",")[0]
    }
}
