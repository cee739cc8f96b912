package com.zalletra.guest

import com.zalletra.app.EntitySettingsStatus.EntitySettings
import com.zalletra.radio.RadioIntegration
import io.reactivex.functions.Action

/**
 * Shows the radio shortcut when the entity's settings carry a "radios" entry. Like "bill", only
 * the presence of the key matters, not its value.
 */
internal fun radiosAction(settings: EntitySettings) = Action {
    RadioIntegration.setShortcutEnabled(settings.additionalConfigs.containsKey("radios"))
}
