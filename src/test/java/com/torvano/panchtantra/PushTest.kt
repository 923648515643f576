/*
 * Robolectric tests of FirebasePushService posting notifications, and of analytics reaching
 * Firebase. receive builds the service, hands it a RemoteMessage carrying the given data on a
 * worker thread, and idles until that thread ends. Notifications are then read from the shadow
 * NotificationManager: text reads an extra, and opens reads an extra of the intent the
 * notification launches.
 */
package com.torvano.panchtantra

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import stubs.BackendlessStub

@RunWith(RobolectricTestRunner::class)
class PushTest {
    val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    fun receive(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FirebasePushService::class.java).create().get()
        val message = RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build()
        // Firebase hands messages over off the main thread, where Glide may wait for the image.
        val worker = thread { service.onMessageReceived(message) }
        // Idling the main looper while waiting lets any work the worker posts there run, instead
        // of blocking it.
        idleUntil { !worker.isAlive }
        ShadowSystemClock.advanceBy(Duration.ofMillis(5))
    }

    fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    fun Notification.opens(key: String) = shadowOf(contentIntent).savedIntent.getStringExtra(key)

    @Test
    fun aMessagePostsItsTitleTextPictureAndVideo() {
        val png = File("src/main/res/mipmap-mdpi/ic_launcher.png").readBytes()
        // Port 0 lets the system pick a free loopback port. The server answers every path with the
        // app's launcher icon bytes.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        server.start()
        receive("title" to "Crow", "body" to "A new story", "videoId" to "vid3",
            "image" to "http://127.0.0.1:${server.address.port}/crow.png")
        // The server stops only after receive returns, because the image is fetched while the
        // message is handled.
        server.stop(0)
        val notification = shadowOf(manager).allNotifications.single()
        // The notification's channel must have been created.
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        assertEquals("Crow", notification.text(Notification.EXTRA_TITLE))
        assertEquals("A new story", notification.text(Notification.EXTRA_TEXT))
        // The fetched PNG must be attached as the big picture.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals("vid3", notification.opens("videoId"))
        assertEquals("Crow", notification.opens("title"))
    }

    @Test
    fun messagesWithoutTitleOrImageShowTheAppNameAndEachOpensItsOwnVideo() {
        receive("videoId" to "v1")
        // An image that can't be loaded must still leave a posted notification.
        receive("videoId" to "v2", "image" to "/missing.png")
        val posted = shadowOf(manager).allNotifications
        // When a message has no title and no body, both fall back to the app name.
        assertEquals(listOf("Panchtantra", "Panchtantra"), posted.map { it.text(Notification.EXTRA_TITLE) })
        assertEquals(listOf("Panchtantra", "Panchtantra"), posted.map { it.text(Notification.EXTRA_TEXT) })
        // Compared as a set, so the order of the posted notifications doesn't matter, but each one
        // must open its own video.
        assertEquals(setOf("v1", "v2"), posted.map { it.opens("videoId") }.toSet())
    }

    // Firebase logs this once per sandbox: native graphics give this test a sandbox of its own.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun analyticsReachesFirebaseAndReturns() = BackendlessStub().use { stub ->
        startMain(stub).get().logAnalyticsEvent("Crow", "vid3", "a2", "VIDEO_EVENT")
        // Passes once Firebase logs, under the FA tag, a data-collection startup failure, which
        // shows that the call reached Firebase.
        idleUntil { ShadowLog.getLogsForTag("FA").any { it.msg.startsWith("Data collection startup failed") } }
    }
}
