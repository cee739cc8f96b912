package com.zalletra.home

import android.app.Activity
import android.content.Context
import com.renleren.common.extensions.confirmDialog
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.common.keys.StatisticConstants
import io.reactivex.Single
import pt.beware.common.Localization

private const val GDPR_PREFS = "GDPR"
private const val ACCEPTED_URL_KEY = "accepted_policy_url"

/**
 * Shows the privacy policy (the "gdpr_url" translation) until the guest accepts it. Emits true
 * once accepted (at once when already accepted or when no policy is configured), false when the
 * guest rejects it and declines to review it again. The accepted policy's url is stored, so a new
 * policy is asked again.
 */
fun checkOpenGDPR(activity: Activity): Single<Boolean> {
    val url = Localization.tOrNull(AppTranslationKeys.GDPR_URL)?.trim()?.takeIf { it.isNotEmpty() }
            ?: return Single.just(true)
    val prefs = activity.getSharedPreferences(GDPR_PREFS, Context.MODE_PRIVATE)
    if (prefs.getString(ACCEPTED_URL_KEY, null) == url) return Single.just(true)
    return Single.defer { askPolicy(activity, url) }
            .doOnSuccess { accepted ->
                if (accepted) {
                    prefs.edit().putString(ACCEPTED_URL_KEY, url).apply()
                    StatisticConstants.Home.acceptedPolicy()
                }
            }
}

private fun askPolicy(activity: Activity, url: String): Single<Boolean> {
    StatisticConstants.Home.showPolicy()
    val title = Localization.tf(AppTranslationKeys.GDPR_TITLE)
    val message = Localization.tf(AppTranslationKeys.READ_OUR_POLICY) + "\n" + url
    return activity.confirmDialog(title, message, Localization.tf(AppTranslationKeys.ACCEPT_CONTINUE), Localization.tf(AppTranslationKeys.REJECT_POLICY))
            .flatMap { accepted ->
                if (accepted) Single.just(true)
                else activity.confirmDialog(title, Localization.tf(AppTranslationKeys.POLICY_REJECTED_MSG),
                        Localization.tf(AppTranslationKeys.POLICY_REJECTED_REVIEW), Localization.tf(AppTranslationKeys.BACK_FROM_POLICY))
                        .flatMap { review -> if (review) askPolicy(activity, url) else Single.just(false) }
            }
}
