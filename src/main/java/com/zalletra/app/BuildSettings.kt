/*
 * Build flags plus the chosen server; isProd and isQA are worked out from the server.
 */
package com.zalletra.app

data class BuildSettings(
        val isGP: Boolean,
        val isAlpha: Boolean,
        val server: Server,
        val isDebug: Boolean
) {
    val isProd: Boolean get() = server == Server.Prod
    val isQA: Boolean get() = server == Server.QA

}
