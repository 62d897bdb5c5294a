/*
 * Turns each incoming push message into a chat-style notification that can also show as a bubble.
 * onMessageReceived takes the title and body, using fixed fallback texts when either is missing,
 * and passes them to sendBubbleNotification. That method builds one PendingIntent that opens
 * ChatBubbleActivity with both strings as extras and uses it for both the bubble and the
 * notification tap. On Android O and later it creates the "neko_4d" channel if it is absent, then
 * posts the notification.
 */
package com.example.Neko4D

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message without a notification payload leaves both fields null, so the default title
        // and body are used.
        val title = remoteMessage.notification?.title ?: "Neko4D"
        val message = remoteMessage.notification?.body ?: "Pesan baru dari sistem"

        sendBubbleNotification(title, message)
    }

    private fun sendBubbleNotification(title: String, message: String) {
        // ChatBubbleActivity receives the text through these "title" and "message" extras.
        val intent = Intent(this, ChatBubbleActivity::class.java).apply {
            putExtra("title", title)
            putExtra("message", message)
        }

        // The notification's id is the request code, so each message keeps a PendingIntent of its
        // own with its own extras. The bubble intent has to be mutable.
        val notificationId = System.currentTimeMillis().toInt()
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val bubbleIcon = IconCompat.createWithResource(this, R.drawable.ic_notification)

        // Bubble metadata is built only on Android Q and later; on older versions it stays null
        // and no bubble is attached.
        val bubbleMetadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationCompat.BubbleMetadata.Builder()
                .setDesiredHeight(600)
                .setIcon(bubbleIcon)
                .setIntent(pendingIntent)
                .setAutoExpandBubble(true)
                .setSuppressNotification(false) // Notifikasi tetap muncul
                .build()
        } else null

        val person = Person.Builder()
            .setName(title)
            .setImportant(true)
            .build()

        // MessagingStyle takes a Person for the user, and the same title-named person is also
        // given as the sender of the single message.
        val messagingStyle = NotificationCompat.MessagingStyle(person)
            .addMessage(message, System.currentTimeMillis(), person)

        // This channel id has to match the channel created further down, and that channel is
        // created before notify is called.
        val builder = NotificationCompat.Builder(this, "neko_4d")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(Notification.DEFAULT_ALL)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(messagingStyle)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && bubbleMetadata != null) {
            builder.setBubbleMetadata(bubbleMetadata)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Debug tambahan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("BubbleDebug", "Bubble allowed globally: ${notificationManager.areBubblesAllowed()}")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On the very first message the channel does not exist yet, so this returns null and
            // the safe call logs null.
            val channel = notificationManager.getNotificationChannel("neko_4d")
            Log.d("BubbleDebug", "Bubble allowed on channel: ${channel?.canBubble()}")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val existingChannel = notificationManager.getNotificationChannel("neko_4d")
            // An existing channel is left untouched, so its current settings, including any the
            // user has changed, are kept.
            if (existingChannel == null) {
                val channel = NotificationChannel(
                    "neko_4d",
                    "Notifikasi Neko4D",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Untuk notifikasi chat Neko4D"
                    enableLights(true)
                    enableVibration(true)
                    setShowBadge(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        setAllowBubbles(true)
                    }
                }
                notificationManager.createNotificationChannel(channel)
            }
        }

        // Each message is posted under its own id, so a new message does not replace the one shown
        // before it.
        notificationManager.notify(notificationId, builder.build())
    }
}
