package com.zalletra.app

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import com.zalletra.content.ContentDetailActivity
import com.zalletra.guestassistant.GuestAssistantActivity
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes reach the app's messaging service, which shows each kind as its notification. */
@RunWith(RobolectricTestRunner::class)
class PushMessagingTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Hands [intent] to the service that the manifest declares for Firebase's messaging events, as Play services does. */
    private fun deliver(intent: Intent) {
        val declared = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single()
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(declared.serviceInfo.name) as Class<Service>, intent).create().startCommand(0, 1)
    }

    /** Pushes [alert] with the action [screen]/[contentId]; answers the intent its notification opens. */
    private fun push(run: AppRun, alert: String, screen: String? = null, contentId: Long? = null): Intent {
        val push = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("alert", alert).putExtra("Title", "Hotel")
                .putExtra("google.sent_time", System.currentTimeMillis())
        if (screen != null) push.putExtra("action", """{"screen":"$screen"${contentId?.let { ""","contentId":$it""" } ?: ""}}""")
        deliver(push)
        var shown: Notification? = null
        run.until { shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == alert }; shown != null }
        return shadowOf(shown!!.contentIntent).savedIntent
    }

    @Test
    fun eachKindOfPushOpensItsScreenAndTheTokenIsRegistered() {
        val run = AppRun().launch()
        run.until(HomeActivity::class.java, 60)

        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"))
        run.until { run.standIns.guestApi.pushTokens().any { it["token"].asString == "device-token-1" && it["applicationId"].asLong == 19791L } }

        val place = push(run, "A new place to visit", "Point", 12)
        assertEquals(ContentDetailActivity::class.java.name, place.component!!.className)
        assertEquals(12, place.getIntExtra("content_id", 0))
        // A second push within the same second opens its own place, not the first one's.
        assertEquals(13, push(run, "Another place to visit", "Point", 13).getIntExtra("content_id", 0))
        assertEquals(ContentDetailActivity::class.java.name, push(run, "Tonight's event", "Event", 3).component!!.className)
        assertEquals("request", push(run, "Your request is done", "RequestState", 5).getStringExtra("open"))
        assertEquals(5L, push(run, "A note on your request", "Request", 5).getLongExtra("requestid", 0))
        assertEquals("The pool opens at 8.", push(run, "The pool opens at 8.").getStringExtra("txt"))

        // The reception's message opens the guest assistant through the splash sync.
        val chat = push(run, "Reception: welcome!", "Concierge")
        assertEquals(SplashScreen::class.java.name, chat.component!!.className)
        run.start(chat)
        run.until(GuestAssistantActivity::class.java, 60)
    }
}
