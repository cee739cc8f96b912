package com.zalletra.app

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renleren.common.utils.Log
import com.zalletra.guest.GuestHelper
import org.threeten.bp.Instant

/**
 * Receives the app's pushes: the guest and Twilio hooks get the first look, then the standard
 * notification shows it. A new device token goes to [AppObservables.fcmTokenSubject], from where it
 * is registered with the server.
 */
class ZalleTraMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        Log.i(TAG, "Push received: $data")
        if (GuestHelper.get().checkGuestNotification(this, data)) return
        if (GuestHelper.get().checkForTwilioNotification(this, data)) return
        StandardZalleTraNotification.tryDisplayStandardNotif(this, data, Instant.ofEpochMilli(message.sentTime))
    }

    override fun onNewToken(token: String) {
        AppObservables.fcmTokenSubject.onNext(token)
    }

    companion object {
        private val TAG = ZalleTraMessagingService::class.java.simpleName
    }
}
