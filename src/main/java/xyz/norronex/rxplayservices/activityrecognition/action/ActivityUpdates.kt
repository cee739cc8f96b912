package xyz.norronex.rxplayservices.activityrecognition.action

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Requests activity updates on a connected client. The results are delivered through a broadcast
 * PendingIntent to a receiver registered for the subscription; disposing removes the updates and
 * unregisters the receiver.
 */
class ActivityUpdates(private val apiClient: GoogleApiClient,
                      private val detectionIntervalMilliseconds: Int) : ObservableOnSubscribe<ActivityRecognitionResult> {

    override fun subscribe(emitter: ObservableEmitter<ActivityRecognitionResult>) {
        val context = apiClient.context
        val action = ACTION_ACTIVITY_UPDATES + "." + System.identityHashCode(this)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (ActivityRecognitionResult.hasResult(intent)) {
                    emitter.onNext(ActivityRecognitionResult.extractResult(intent)!!)
                }
            }
        }
        // The broadcast comes through our own PendingIntent, so the receiver need not be exported;
        // the PendingIntent is mutable because Play Services adds the result to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(action))
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(action).setPackage(context.packageName), flags)

        emitter.setCancellable {
            if (apiClient.isConnected) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, pendingIntent)
            }
            pendingIntent.cancel()
            context.unregisterReceiver(receiver)
        }

        ActivityRecognition.ActivityRecognitionApi
                .requestActivityUpdates(apiClient, detectionIntervalMilliseconds.toLong(), pendingIntent)
                .setResultCallback { status ->
                    if (!status.isSuccess) emitter.tryOnError(ApiException(status))
                }
    }

    companion object {
        private const val ACTION_ACTIVITY_UPDATES = "xyz.norronex.rxplayservices.ACTIVITY_UPDATES"
    }
}
