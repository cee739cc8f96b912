/*
 * An alert screen for checkout results whose positive button just closes it, and whose companion
 * builds the launch Intent carrying the alert config.
 */
package com.zalletra.bill

import android.content.Context
import android.content.Intent
import com.renleren.common.extensions.ParcelableExtra
import com.zalletra.ui.ZalleTraAlertActivity
import com.zalletra.ui.ZalleTraAlertConfig
import org.koin.android.ext.android.inject

class CheckoutResultActivity : ZalleTraAlertActivity() {

    private val checkoutRepo: CheckoutRepositoryInterface by inject()

    override fun onPositiveButton() = finish()

    companion object {

        private val TAG = CheckoutResultActivity::class.java.simpleName

        // A private delegate stores the config as a parcelable Intent extra, so only the
        // companion's intent() can attach it.
        private var Intent.configExtra by ParcelableExtra<ZalleTraAlertConfig>()

        fun intent(context: Context, config: ZalleTraAlertConfig): Intent = Intent(context, CheckoutResultActivity::class.java)
                .apply { configExtra = config }
    }
}
