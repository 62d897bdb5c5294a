/*
 * Test helpers that play FCM's part and the user's part, plus a runnable example. deliver builds a
 * RemoteMessage from a Bundle of gcm.n keys and hands it to a new MyFirebaseMessagingService. tap
 * replays a notification's content intent into ChatBubbleActivity and reads back what it displays.
 * PushExample drives both helpers from system properties and prints each step.
 */
package com.example.Neko4D

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Firebase's part: a push message as FCM delivers it; a title or body makes a notification payload.
fun deliver(title: String?, body: String?) {
    val data = Bundle()
    // With both arguments null, no gcm.n keys are added, so the message arrives as data only.
    if (title != null || body != null) data.putString("gcm.n.e", "1")
    title?.let { data.putString("gcm.n.title", it) }
    body?.let { data.putString("gcm.n.body", it) }
    // setupService creates a new service and runs its onCreate on every call.
    Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data))
}

fun notificationManager() =
    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

// The user's tap on a notification or its bubble: the title and text that ChatBubbleActivity shows.
fun tap(notification: Notification): Pair<String, String> {
    // savedIntent is the Intent that the PendingIntent wraps, so the activity receives the same
    // extras the service attached.
    val intent = shadowOf(notification.contentIntent).savedIntent
    val activity = Robolectric.buildActivity(ChatBubbleActivity::class.java, intent).setup().get()
    return activity.title.toString() to (shadowOf(activity).contentView as TextView).text.toString()
}

// The start that README gives, with Robolectric as the Android host.
@RunWith(RobolectricTestRunner::class)
class PushExample {

    @Test
    fun run() {
        // Either property may be unset, and with both unset the message carries no notification
        // payload.
        deliver(System.getProperty("title"), System.getProperty("body"))
        val manager = notificationManager()
        // Every posted notification is printed and tapped, not only the first.
        for (posted in shadowOf(manager).allNotifications) {
            val title = posted.extras.getString(Notification.EXTRA_TITLE)
            println("Posted on ${posted.channelId}: $title / ${posted.extras.getString(Notification.EXTRA_TEXT)}" +
                ", bubble: ${posted.bubbleMetadata != null}")
            val (shownTitle, shownText) = tap(posted)
            println("Tapped, ChatBubbleActivity shows: $shownTitle / $shownText")
        }
        val channel = manager.getNotificationChannel("neko_4d")
        println("Channel neko_4d: importance ${channel.importance}, bubbles allowed: ${channel.canBubble()}")
    }
}
