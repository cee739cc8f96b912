package com.zalletra.app

import com.zalletra.common.keys.StatisticConstants_ext

/**
 * The backend the app talks to: the REST API with its permanent device token, the host of the
 * older app-user API and the format of restaurant deeplinks ({{CODE}} stands for the code).
 *
 * Each value can be overridden by a system property `zalletra.server.<Prod|QA>.<field>`
 * (e.g. `zalletra.server.Prod.api`), so a run can point the app at another machine.
 */
enum class Server(
        defaultApi: String,
        defaultAuthToken: String,
        defaultAppUserStuff: String,
        defaultRestaurantDeeplink: String
) {
    Prod("https://api.backoffice.example/", "DEVICE_TOKEN_PLACEHOLDER", "https://app.backoffice.example/", StatisticConstants_ext.PROD_QRCODE_CONTENT_FORMAT),
    QA("https://staging-api.backoffice.example/", "DEVICE_TOKEN_PLACEHOLDER", "https://staging-app.backoffice.example/", StatisticConstants_ext.STAGING_QRCODE_CONTENT_FORMAT);

    val api: String = setting("api", defaultApi)
    val authToken: String = setting("authToken", defaultAuthToken)
    val appUserStuff: String = setting("appUserStuff", defaultAppUserStuff)
    val resturantDefaultDeeplink: String = setting("resturantDefaultDeeplink", defaultRestaurantDeeplink)

    private fun setting(field: String, default: String): String =
            System.getProperty("zalletra.server.$name.$field")?.takeIf { it.isNotBlank() } ?: default
}
