/*
 * Pairs an optional content id with an optional screen name.
 */
package com.zalletra.app

data class NotificationAction(val contentId : Long? = null, val screen : String? = null)
