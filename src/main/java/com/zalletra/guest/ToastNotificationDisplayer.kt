package com.zalletra.guest

import android.app.PendingIntent
import android.content.Context
import android.widget.Toast
import com.renleren.common.utils.Image

/** Shows an in-app notification as a toast with its title and text. */
class ToastNotificationDisplayer : INotificationDisplayer {
    override fun show(context: Context, title: String, text: String, icon: Image, intent: PendingIntent) {
        Toast.makeText(context, "$title\n$text", Toast.LENGTH_LONG).show()
    }
}
