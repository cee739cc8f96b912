/*
 * Finishes checkout in the UI. When a home intent is given, it brings that screen to the front,
 * shows a checkout-complete alert above it and stores hasRead as true. A null intent does nothing.
 */
package com.zalletra.checkinnonius

import android.content.Intent
import com.renleren.common.CFApp
import com.zalletra.app.t
import com.zalletra.common.objects.AppStorage
import com.zalletra.ui.ZalleTraAlertActivity
import com.zalletra.ui.ZalleTraAlertConfig
import io.reactivex.functions.Action

class CheckoutCompleteAction(private val homeIntent: Intent?) : Action {
    override fun run() {
        if (homeIntent != null) {
            val thanksAlertConfig = ZalleTraAlertConfig(
                iconRes = R.drawable.icon_check_out,
                title = t("checkout_complete"),
                message = t("checkout_stay_cleared")
            )
            // NEW_TASK lets the stored context start an activity even if it is not an Activity.
            // CLEAR_TOP removes any activities stacked above an existing home instance.
            CFApp.storedContext.startActivity(homeIntent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })

            // The alert starts after the home screen, so it appears on top of it.
            CFApp.storedContext.startActivity(ZalleTraAlertActivity.intent(CFApp.storedContext, thanksAlertConfig).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            AppStorage.getInstance(CFApp.storedContext).set("hasRead", true)
        }
    }
}
