/*
 * Robolectric tests that push FCM-style messages through MyFirebaseMessagingService with the
 * deliver helper, then inspect the shadow NotificationManager. The first test checks what a single
 * post carries and how its channel is configured. The second test opens each notification through
 * tap to confirm that each content intent leads to its own message.
 */
package com.example.Neko4D

import android.app.Notification
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    @Test
    fun pushMessagePostsBubbleNotificationOnHighChannel() {
        deliver("Budi", "Halo")
        val manager = notificationManager()
        // single() fails the test unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("neko_4d", posted.channelId)
        assertEquals(R.drawable.ic_notification, posted.smallIcon.resId)
        assertEquals("Budi", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Halo", posted.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(posted.bubbleMetadata)
        val channel = manager.getNotificationChannel("neko_4d")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.canBubble())
    }

    @Test
    fun eachNotificationOpensItsOwnMessage() {
        deliver("Budi", "Halo")
        // Moves the clock forward between the deliveries, so the second message is posted at a
        // later time than the first.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        // A message with neither title nor body, expected to show the fallback title and text.
        deliver(null, null)
        // Collecting into a set makes the check independent of the order in which the shadow lists
        // notifications.
        val shown = shadowOf(notificationManager()).allNotifications.map(::tap).toSet()
        assertEquals(setOf("Budi" to "Halo", "Neko4D" to "Pesan baru dari sistem"), shown)
    }
}
