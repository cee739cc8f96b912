/*
 * Shows a notification from a title, text, icon and the PendingIntent attached to it.
 */
package com.zalletra.guest

import android.app.PendingIntent
import android.content.Context
import com.renleren.common.utils.Image

interface INotificationDisplayer {
    fun show(context: Context, title: String, text: String, icon: Image, intent: PendingIntent)
}
