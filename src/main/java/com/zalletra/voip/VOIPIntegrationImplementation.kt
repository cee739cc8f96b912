package com.zalletra.voip

import android.content.Intent
import com.jakewharton.rx.replayingShare
import com.renleren.common.CFApp
import com.renleren.common.extensions.Optional
import com.zalletra.R
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.t
import com.zalletra.common.ShortcutItem
import com.zalletra.plugins.VOIPIntegration
import io.reactivex.Completable
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * The phone's home shortcuts (keypad, and a direct call to reception where the hotel has one),
 * shown while the phone is Ready, and its configuration from the entity settings.
 */
class VOIPIntegrationImplementation : VOIPIntegration, KoinComponent {

    private val voipManager: VoipManager by inject()

    override val shortcutObservable: Observable<Optional<ShortcutItem>> by lazy {
        voipManager.stateObs
            .map { Optional(if (it == VoipStatus.Ready && voipManager.hasKeyPad) shortcut(t("phone"), R.drawable.ic_field_phone, "KeyPad") else null) }
            .replayingShare()
    }

    override val shortcutObservableCallReception: Observable<Optional<ShortcutItem>> by lazy {
        voipManager.stateObs
            .map { Optional(if (it == VoipStatus.Ready && voipManager.hasCallReception) shortcut(t("Label_wdaa_reception"), R.drawable.ic_reception_bell, "CallReception") else null) }
            .replayingShare()
    }

    private fun shortcut(name: String, iconRes: Int, phoneType: String) =
        ShortcutItem(name, iconRes, phoneIntent().putExtra("PhoneType", phoneType))

    private fun phoneIntent() = Intent(CFApp.storedContext, PhoneActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Starts PhoneActivity with no screen to show: it registers the phone, then closes. */
    override fun initVoipModuleActivity() {
        CFApp.storedContext.startActivity(phoneIntent())
    }

    override fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable = voipManager.syncConfig(entitySettings)
}
