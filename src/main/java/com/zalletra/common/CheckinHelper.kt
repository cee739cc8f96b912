/*
 * Builds the intent for the check-in dialog, choosing the Pestana activity when the injected
 * Pestana repository is active and the Nonius activity otherwise; both receive the dialog config
 * under the config extra.
 */
package com.zalletra.common

import android.content.Context
import android.content.Intent
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object CheckinHelper : KoinComponent {

    /**
     * Koin resolves the repository on first access, not when the object is loaded.
     */
    private val pestanaRepo by inject<CheckinPestanaRepositoryInterface>()

    fun getCheckinDialogIntent(context: Context, dialogConfig: CheckinDialogConfig): Intent {
        return if (pestanaRepo.active) {
            Intent(context, CheckinPestanaDialogActivity::class.java).apply {
                putExtra("config", dialogConfig)
            }
        } else {
            Intent(context, CheckinNoniusDialogActivity::class.java).putExtra("config", dialogConfig)
        }
    }
}
