/*
 * Records guest analytics events for ads, feedback, policy prompts, device state, calls and apps.
 * Each ad method passes a fixed action name, along with the ad and screen, to the shared adEvent
 * helper. The other methods are open with empty bodies, so they have no effect on this base class,
 * and a subclass overrides the ones it reports. The Analytics dependency comes from Koin through
 * KoinComponent.
 */
package com.zalletra.guest

import com.zalletra.ads.Ad
import com.zalletra.ads.AdScreen
import com.zalletra.common.Analytics
import com.zalletra.common.keys.StatisticConstants.AppForDirections
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.util.concurrent.TimeUnit

@Suppress("MemberVisibilityCanBePrivate")
open class GuestAnalytics : KoinComponent {
    
    /**
     * Koin resolves this lazily on first read, so a missing Analytics definition fails at that
     * access rather than at construction.
     */
    val analytics: Analytics by inject()
    
    fun adDisplayed(ad: Ad, screen: AdScreen) = adEvent("AD_DISPLAYED", ad, screen)
    fun adOpened(ad: Ad, screen: AdScreen) = adEvent("AD_OPENED", ad, screen)
    fun adClickedLink(ad: Ad, screen: AdScreen) = adEvent("AD_CLICKED_LINK", ad, screen)
    fun adClickedApp(ad: Ad, screen: AdScreen) = adEvent("AD_CLICKED_APP", ad, screen)
    /**
     * The when is an expression over the enum, so it must cover every AppForDirections constant.
     * Adding a constant breaks compilation until it is mapped here, as WAZE maps to
     * DIRECTIONS_WAZE.
     */
    fun directionsToAd(ad: Ad, screen: AdScreen, app: AppForDirections) = adEvent(when (app) {
        AppForDirections.GMAPS -> "DIRECTIONS_GOOGLE"
        AppForDirections.UBER -> "UBER_REQUEST"
        AppForDirections.CITYMAPPER -> "DIRECTIONS_CITYMAPPER"
        AppForDirections.WAZE -> "DIRECTIONS_WAZE"
        AppForDirections.CABIFY -> "REQUEST_CABIFY"
        AppForDirections.GP_CABIFY -> "REQUEST_GP_CABIFY"
    }, ad, screen)
    fun adClickedDescriptionTel(ad: Ad, screen: AdScreen) = adEvent("AD_CLICKED_DESCRIPTION_TEL", ad, screen)
    fun adClickedDescriptionLink(ad: Ad, screen: AdScreen) = adEvent("AD_CLICKED_DESCRIPTION_LINK", ad, screen)
    
    open fun cancelFeedbackPopup() {}
    open fun feedbackAppeared() {}
    open fun feedbackWithText(enteredText: Boolean) {}
    open fun feedbackRated(rating: Int, mandatory: Boolean) {}
    open fun openFeedbackFromShortcut() {}
    open fun screenOnCheckin() {}
    open fun nearCheckin() {}
    open fun screenOnAccommodation() {}
    open fun screenOnAway() {}
    open fun delayFeedbackPopup() {}
    open fun policyShow() {}
    open fun policyHide() {}
    open fun policyReject() {}
    open fun policyRejectAgain() {}
    open fun policyShowAfterReject() {}
    open fun interactedWithOnboarding() {}
    open fun interactedWithOnboardingAfterScreenOnBecauseOfCharging() {}
    open fun awayFromCheckin() {}
    open fun loadingTime(value: Long, unit: TimeUnit) {}
    
    open fun chargerConnected() {}
    open fun chargerDisconnected() {}
    open fun screenOff(value: Long, unit: TimeUnit) {}
    open fun unlocked() {}
    
    open fun callTimeExpired() {}
    
    open fun autoLoginEvent() {}
    open fun signOut() {}
    open fun manualGuestInfoInput() {}
    
    open fun callReception() {}
    open fun mktSurveyAnswer(answer: String) {}
    open fun reset() {}
    
    /**
     * The expression body invokes an empty lambda, which yields Unit, the same result as the
     * block-bodied hooks.
     */
    open fun openApp(appName: String) = {}()
    open fun openAppList() = {}()
    open fun openAppShortcut(appName: String) = {}()
    
    open fun openHotspot() {}
    open fun enableHotspot() {}
    open fun disableHotspot() {}
    
    open fun makeExternalCall(number: String) {}
    open fun makeInternalCall(number: String) {}
    open fun openPhone() {}
    open fun openPhoneFromLink(number: String) {}
    
    /**
     * Because label defaults to null, callers may pass only the test id and key.
     */
    open fun abTest(id: String, key: String, label: String? = null) {}
    open fun checkIn() {}
    
    /**
     * All ad actions pass through here, with the caller's action string travelling alongside the
     * ad and screen.
     */
    private fun adEvent(action: String, ad: Ad, screen: AdScreen) {}
    
    companion object {
        const val kStatCategoryAd = "AD"
        const val kStatScreenAdDetail = "AD_DETAIL_SCREEN"
    }
}
