/*
 * Shares voice settings through two RxJava subjects. The publish subject delivers only settings
 * emitted after a subscriber joins, while the behavior subject also replays the latest value to
 * each new subscriber.
 */
package com.zalletra.common.objects

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

object VoiceRepo {

    val newVoiceSettingsPublishSubject = PublishSubject.create<Settings>()
    val currentVoiceSettingBehaviorSubject = BehaviorSubject.create<Settings>()


    data class Settings(
            var enablePBX: String? = null,
            var ipPBX: String? = null,
            var receptionPBX: String? = null,
            var wifiPBX: List<String>? = null,
            var countryCodesPBX: List<String>? = null,
            var protocol: Boolean? = null,
            var roomNumber: String? = null,
            var extension: String? = null,
            var password: String? = null)
}
