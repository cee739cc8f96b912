/*
 * Creates the app's notification channels, then builds, posts or plays notifications for chats,
 * requests, events, places and collections. Companion factories pick a channel and a tap Intent,
 * and some first start a repository refresh resolved from Koin. The returned Notif fills any
 * missing title, icon, color, bitmap or Intent with defaults. display hands the built Notification
 * to sendNotification. displayFake shows the same content through an INotificationDisplayer and
 * plays the alert itself.
 */
package com.zalletra.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import com.renleren.common.CFApp
import com.renleren.common.utils.Image
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicInteger
import com.renleren.common.extensions.buildNotification
import com.renleren.common.extensions.sendNotification
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeLogs
import com.zalletra.R
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.eventnotifications.EventNotificationsAdhocRepository
import com.zalletra.guest.INotificationDisplayer
import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.requests.RequestsRepository
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

/**
 * Builds a channel from the Channel's id, name, importance and description, enables lights,
 * vibration and badge, and registers it with the NotificationManager from CFApp.storedContext.
 */
fun createNotificationChannel(channel: Channel) {
  // Notification channels only exist on API 26+
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

  NotificationChannel(channel.id, channel.name, channel.importance).also { mChannel ->
    mChannel.description = channel.description
    // Configure the notification channel.
    mChannel.enableLights(true)

    mChannel.enableVibration(true)
    mChannel.shouldVibrate()

    mChannel.shouldShowLights()
    mChannel.setShowBadge(true)
    mChannel.sound

    // Register the channel with the system
    val notificationManager = CFApp.storedContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.createNotificationChannel(mChannel)
  }
}

/**
 * Plays a notification's alert by hand: each setting comes from the notification first, then from
 * its channel, then from a built-in fallback.
 */
fun Notification.playSoundAndVibration(context: Context = CFApp.storedContext, vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator) {
  val notificationChannel: NotificationChannel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.getNotificationChannel(channelId)
  } else null

  // The fallback pattern alternates off and on in milliseconds: wait 0, buzz 200, pause 100, buzz
  // 200; the -1 below plays it once without repeating.
  val vibrationPattern = vibrate
      ?: notificationChannel?.vibrationPattern
      ?: longArrayOf(0, 200, 100, 200)

  val soundUri = sound
      ?: notificationChannel?.sound
      ?: Settings.System.DEFAULT_NOTIFICATION_URI!!

  val audioAttrs = audioAttributes ?: notificationChannel?.audioAttributes // used for the ringtone

  vibrator.vibrate(vibrationPattern, -1, audioAttributes)

  // getRingtone returns null for a URI it cannot play; then no sound plays, but the vibration has
  // already started.
  RingtoneManager.getRingtone(context, soundUri)?.apply {
    audioAttributes = audioAttrs
    play()
  }
}

/**
 * The primary constructor holds only the required fields; the optional ones start null and are
 * filled by the secondary constructor or, for intent, by factories that set it after construction.
 */
class Notif private constructor(private val context: Context, private var channelId: String, private val message: String) {

    private var smallIcon: Int? = null
    private var color: Int? = null
    private var pendingIntent: PendingIntent? = null
    private var title: String? = null
    private var bitmap: Bitmap? = null
    private var intent: Intent? = null

    /**
     * Omitted bitmap and intent are computed at the call, so the default intent carries this
     * message as its txt extra; a null title becomes the app name.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    constructor(context: Context,
                channelId: String,
                message: String,
                title: String? = null,
                bitmap: Bitmap = defaultBitmap(context),
                intent: Intent = defaultIntent(context, message)) : this(context, channelId, message) {
        this.bitmap = bitmap
        this.intent = intent
        this.title = title ?: defaultTitle(context)
    }

    fun display() {
        context.sendNotification(createNotification())
    }

    /**
     * The Notification built here is never passed to sendNotification; it only supplies sound,
     * vibration and channel for the manual playback after the displayer shows the content.
     */
    fun displayFake() {
        val notification = createNotification()
        val displayer: INotificationDisplayer = StandAloneContext.getKoin().koinContext.instanceRegistry
                .resolve(InstanceRequest("", INotificationDisplayer::class, null, emptyParameterDefinition()))
        displayer.show(context, title ?: defaultTitle(context), message, Image.res(smallIcon ?: defaultSmallIcon()), getOrCreatePendingIntent())
        notification.playSoundAndVibration(context)
    }

    /**
     * Every unset field falls back to a default, so a Notif with only channel and message still
     * builds; building also creates and caches the PendingIntent.
     */
    private fun createNotification(): Notification {
        return context.buildNotification(message, title ?: defaultTitle(context),
                smallIcon ?: defaultSmallIcon(), color ?: defaultColor(),
                bitmap = bitmap ?: defaultBitmap(context),
                pendingIntent = getOrCreatePendingIntent(),
                channel = channelId)
    }

    /**
     * Creates the PendingIntent once, caches it and then drops intent, so any change to intent
     * must happen before the first display call.
     */
    private fun getOrCreatePendingIntent(): PendingIntent = pendingIntent ?: kotlin.run {
        // Each PendingIntent gets its own request code, so two notifications never share one.
        val requestCode = nextRequestCode.incrementAndGet()
        PendingIntent.getActivity(context, requestCode, intent ?: defaultIntent(context, message), PendingIntent.FLAG_IMMUTABLE).also { pendingIntent = it; intent = null }
    }


    private fun defaultColor() = 0

    companion object {
        private val TAG = Notif::class.java.simpleName

        /**
         * Seeded from uptime truncated to Int; with an uptime of 5000 ms, the first code is 5001.
         */
        private val nextRequestCode = AtomicInteger(SystemClock.uptimeMillis().toInt())

        fun defaultTitle(context: Context): String = context.getString(R.string.app_name)

        /**
         * Uses the general channel and the default intent, which opens SplashScreen with the
         * message as txt.
         */
        fun defaultNotif(context: Context, message: String, title: String? = null): Notif {
            return Notif(context, NotificationsChannel.id, message, title)
        }

        /**
         * Starts a refresh of the latest requests without waiting for it; the Notif is returned at
         * once and opens the given request when tapped.
         */
        fun requestNotesNotif(context: Context, message: String, title: String? = null, requestServerId: Long): Notif {
            val repo: RequestsRepository = StandAloneContext.getKoin().koinContext.instanceRegistry
                    .resolve(InstanceRequest("", RequestsRepository::class, null, emptyParameterDefinition()))
            repo.fetchLatest()
                    .subscribeLogs(TAG, "requestNotesNotif: Refresh Requests")

            return Notif(context, NotificationsChannel.id, message, title ?: defaultTitle(context), intent = intentForRequest(context, requestServerId))

        }

        fun syncEventsNotif(context: Context, message: String, title: String? = null): Notif {
            val repo: EventNotificationsAdhocRepository = StandAloneContext.getKoin().koinContext.instanceRegistry
                    .resolve(InstanceRequest("", EventNotificationsAdhocRepository::class, null, emptyParameterDefinition()))
            repo.processEventNotificationFromPush()
            return Notif(context, NotificationsChannel.id, message, title ?: defaultTitle(context))
        }

        /**
         * Tells SplashScreen to open a request: requestid carries the server id and open is set to
         * request; unlike defaultIntent, it adds no task flags.
         */
        private fun intentForRequest(context: Context, requestId: Long): Intent {
            val bundle = Bundle()
            bundle.putLong("requestid", requestId)
            bundle.putString("open", "request")
            return Intent(context, SplashScreen::class.java).putExtras(bundle)
        }

        /**
         * Refreshes only the request with this server id, passing TAG and a label to
         * subscribeLogs, then returns a Notif that opens that request.
         */
        fun requestNotif(context: Context, message: String, title: String? = null, requestServerId: Long): Notif {
            val repo: RequestsRepository = StandAloneContext.getKoin().koinContext.instanceRegistry
                    .resolve(InstanceRequest("", RequestsRepository::class, null, emptyParameterDefinition()))
            repo.refreshRequestByServerId(requestServerId)
                    .subscribeLogs(TAG, "requestNotif: Refresh Request $requestServerId")
            return Notif(context, NotificationsChannel.id, message, title ?: defaultTitle(context), intent = intentForRequest(context, requestServerId))
        }

        /**
         * Returns null when the chat repository reports highPriorityRefresh, so callers must skip
         * display; otherwise the Notif uses the chat channel and opens SplashScreen with open set
         * to chat.
         */
        fun conciergeNotif(context: Context, message: String, title: String? = null): Notif? {
            val repo: ChatRepository = StandAloneContext.getKoin().koinContext.instanceRegistry
                    .resolve(InstanceRequest("", ChatRepository::class, null, emptyParameterDefinition()))

            // always refresh the chat, even when no notification is shown
            repo.refresh().subscribeErrors("ConciergeNotif", "Refresh Chat")

            if (repo.highPriorityRefresh) {
                return null
            }
            return Notif(context, ChatChannel.id, message, title, intent = Intent(context, SplashScreen::class.java).putExtra("open", "chat"))
        }

        /**
         * apply runs after the constructor, so this intent replaces the default one; pointId is
         * narrowed to Int, so 4294967297 becomes 1.
         */
        fun eventNotif(context: Context, message: String, title: String? = null, pointId: Long): Notif {
            return Notif(context, NotificationsChannel.id, message, title).apply {
                intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).eventId(pointId.toInt()).build()
            }
        }

        fun placeNotif(context: Context, message: String, title: String? = null, pointId: Long): Notif {
            return Notif(context, NotificationsChannel.id, message, title).apply {
                intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).pointId(pointId.toInt()).build()
            }
        }

        fun collectionNotif(context: Context, message: String, title: String? = null, collectionId: Long): Notif {
            return Notif(context, NotificationsChannel.id, message, title).apply {
                intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).collection(collectionId.toInt()).build()
            }
        }

        private fun defaultBitmap(context: Context): Bitmap = BitmapFactory.decodeResource(context.resources, defaultLargeIconRes())
        private fun defaultIntent(context: Context, message: String? = null): Intent {
            val intent = Intent(context, SplashScreen::class.java)
            if (message != null) {
                intent.putExtra("txt", message)
            }
            // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TOP clears any
            // activities above an existing SplashScreen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
        private fun defaultLargeIconRes() = R.mipmap.launcher_icon
        private fun defaultSmallIcon(): Int = R.mipmap.launcher_icon

        /**
         * Runs once, when the companion is first initialized and before any factory or default
         * helper; a failure while deleting the old channel is ignored, so both channels are still
         * created.
         */
        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val notificationManager = CFApp.storedContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.deleteNotificationChannel("BACKGROUNDSERVICE")
                } catch (ignored: Exception) {
                }


                createNotificationChannel(ChatChannel)
                createNotificationChannel(NotificationsChannel)
            }
        }
    }

}
