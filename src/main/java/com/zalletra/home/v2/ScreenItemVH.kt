/*
 * Binds one home menu item to a TextView card and decides what a tap opens. The Flutter
 * integration and the two check-in repositories are injected through Koin with by inject(), so
 * they are only resolved when they are first used. On a tap the click is recorded, and the intent
 * is resolved and written back onto the item. The intent then either starts at once or, when a
 * stay is required, goes through the Nonius check-in state. When the guest has not checked in, the
 * intent is handed to a check-in dialog instead.
 */
package com.zalletra.home.v2

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.CheckinHelper
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.home.HomeMenuItem
import com.zalletra.screens.model.ScreenType
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * One card of a horizontal home section: the screen's image (or its type's default image) above
 * its name. A tap opens the screen, through the check-in dialog when the screen needs a stay.
 */
class ScreenItemVH(val view: TextView, private val imgW: Int, private val imgH: Int) : RecyclerView.ViewHolder(view), KoinComponent {

    private val flutter: FlutterIntegrationInterface by inject()
    private val checkinManager: CheckinNoniusRepositoryInterface by inject()
    private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()

    fun bind(item: HomeMenuItem) {
        view.text = item.name
        // The corner radius is in pixels, e.g. at a density of 3 it is 15 px.
        val radius = 5 * ImageUtils.density
        val url = item.imageUrl
        val res = item.imageRes
        when {
            // An image URL wins over a resource id, and a resource id of 0 is treated as no image.
            url != null -> Image.url(url).cropTo(imgW, imgH, radius).placeOn(view, CompoundPlacement.TOP)
            res != null && res != 0 -> Image.res(res).cropTo(imgW, imgH, radius).placeOn(view, CompoundPlacement.TOP)
            else -> {
                // With no image, only the top drawable is cleared and the other three are kept.
                // This stops a recycled holder from keeping the previous item's picture.
                val d = view.compoundDrawables
                view.setCompoundDrawables(d[0], null, d[2], d[3])
            }
        }
        // The listener is set again on every bind, so it always captures the item bound now.
        view.setOnClickListener { open(view.context, item) }
    }

    private fun open(context: Context, item: HomeMenuItem) {
        val type = item.screenType
        // Only known screen types are counted. The label joins the screen id and the name, e.g.
        // "12:Spa".
        if (type != null && type != ScreenType.Unknown) StatisticConstants.Home.clickMenu(type, "${item.screenId}:${item.name}")
        // A Flutter route set on the item wins over the screen type.
        item.intent = when {
            item.flutterRoute != null -> flutter.flutterRouteIntent(item.flutterRoute)
            type == ScreenType.FLIGHTS -> flutter.flutterRouteIntent("/flights")
            type == ScreenType.WEATHER -> flutter.flutterRouteIntent("/weather")
            else -> item.intent
        }
        // An item with no intent only logs a warning, and the tap does nothing.
        val intent = item.intent ?: run {
            Log.w(TAG, "No intent for $item")
            return
        }
        if (!item.requireStayToOpen) {
            context.startActivity(intent)
            return
        }
        // blockingFirst holds the click handler until the check-in state has emitted at least one
        // value.
        val next = when (checkinManager.state.blockingFirst()) {
            CheckinNoniusState.NoCheckin -> {
                // The dialog is given the screen's own intent as pendingIntent, together with the
                // item's name as its title and feature.
                val config = CheckinDialogConfig(title = item.name, pendingIntent = intent,
                        icon = R.drawable.ic_online_checkin,
                        feature = item.name,
                        initialMessage = t("confirm_reservation_number"),
                        successMessage = t("use_feature_enabled"),
                        successContinueButton = t("Label_wdaa_open"),
                        waitForRegistration = true)
                // When the Pestana repository is active, its dialog activity is used and the
                // config is passed as a Parcelable extra under "config". Otherwise CheckinHelper
                // builds the dialog intent.
                if (pestanaRepo.active) Intent(context, CheckinPestanaDialogActivity::class.java).apply { putExtra("config", config as Parcelable) }
                else CheckinHelper.getCheckinDialogIntent(context, config)
            }
            is CheckinNoniusState.CheckedIn -> intent
        }
        context.startActivity(next)
    }

    companion object {
        private val TAG = ScreenItemVH::class.java.simpleName
    }
}
