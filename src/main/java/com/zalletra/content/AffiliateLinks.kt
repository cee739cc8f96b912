/*
 * Turns a shared link into an affiliate link when it points at a restaurant page on one of the
 * booking hosts matched by theForkHostRegex. check adds a missing scheme, unfurls the url through
 * UrlUtils, passes the result through processTheFork and keeps the unfurled url when that returns
 * null, then delivers on the main thread. processTheFork reads affiliateId, the demo flag, the
 * current entity and the language each time it runs.
 */
package com.zalletra.content

import android.net.Uri
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.fixMissingHttp
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.services.EntityRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLDecoder
import pt.beware.RouteCore.Utils
import pt.beware.common.Localization

object AffiliateLinks {

    const val defaultAffiliateId = "AWIN_AFFILIATE_ID"

    private val theForkHostRegex = Regex("m\\.thefork\\.com|m\\.lafourchette\\.com|m\\.thefork\\.pt|m\\.eltenedor\\.es")
    private val theForkRestaurantIdRegex = Regex("restaurant/(\\d+)")

    /**
     * Global and mutable; it starts as defaultAffiliateId and goes into every rewritten link built
     * after it changes.
     */
    var affiliateId = defaultAffiliateId

    @JvmStatic
    fun check(url: String): Single<String> {
        return UrlUtils.tryUnfurlSingle(url.fixMissingHttp())
            .map { processTheFork(it) ?: it }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Turns a TheFork restaurant link (direct or wrapped in an Awin link) into an Awin affiliate
     * link for the current language, or returns null if the url is not such a link.
     */
    private fun processTheFork(url: String): String? {
        val parsedUri = Uri.parse(url)
        // A link already on the affiliate redirect host is unwrapped by URL-decoding its p query
        // parameter, so wrapped and direct links reach the same restaurant-id step.
        val theForkUrl = if (parsedUri.host == "www.awin1.com") {
            URLDecoder.decode(parsedUri.getQueryParameter("p"), "UTF-8")
        } else if (theForkHostRegex.matchEntire(parsedUri.host!!) != null) {
            url
        } else {
            return null
        }
        // Only the first digits after restaurant/ in the path are used, e.g.
        // /pt_PT/restaurant/123/menu gives 123; no match gives null.
        val matchResult = theForkRestaurantIdRegex.find(Uri.parse(theForkUrl).path!!) ?: return null
        val restaurantId = matchResult.groupValues[1]
        var demo = if (GuestHelper.get().demoDevice) "-DEMO" else ""
        val point = EntityRepository.getEntity()
        // The click tag is the app id, a hyphen and the machinified entity name cut to 30
        // characters, plus -DEMO on demo devices; with no entity the name part is empty.
        val ctag = Registry.appId.toString() + "-" + Utils.machinify(point?.name ?: "").take(30) + demo
        // The template is chosen by the first two letters of the language, upper-cased; any other
        // language returns null.
        return when (Localization.getCurrentLanguage()?.substring(0, 2)?.toUpperCase()) {
            "PT" -> "https://www.awin1.com/cread.php?awinmid=10697&awinaffid=$affiliateId&clickref=$ctag&p=https%3A%2F%2Fm.thefork.pt%2Fpt_PT%2Frestaurant%2F${restaurantId}%2Freservation%2Fdate%3Fcc%3D18532-b12%26utm_source%3Dzanox%26utm_medium%3Daffiliation_platf%26utm_campaign%3D%21%21%21affid%21%21%21%26zanpid%3D%21%21%21awc%21%21%21"
            "FR" -> "https://www.awin1.com/cread.php?awinmid=7325&awinaffid=$affiliateId&clickref=$ctag&p=https%3A%2F%2Fm.lafourchette.com%2Ffr_FR%2Frestaurant%2F${restaurantId}%2Freservation%2Fdate"
            "ES" -> "https://www.awin1.com/cread.php?awinmid=11081&awinaffid=$affiliateId&clickref=$ctag&p=https%3A%2F%2Fm.eltenedor.es%2Fes_ES%2Frestaurant%2F${restaurantId}%2Freservation%2Fdate"
            "EN" -> "https://www.awin1.com/cread.php?awinmid=7325&awinaffid=$affiliateId&clickref=$ctag&p=https%3A%2F%2Fm.thefork.com%2Fen_GB%2Frestaurant%2F${restaurantId}%2Freservation%2Fdate"
            else -> null
        }
    }

}
