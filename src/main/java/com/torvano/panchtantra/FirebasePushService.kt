/*
 * Turns each incoming Firebase data message into a tappable notification that opens MainActivity.
 * onMessageReceived copies the data into a Bundle and reads the title and body, falling back to
 * the app name when either key is absent. It passes any videoId and the title to MainActivity as
 * intent extras, optionally fetches a large picture through Glide, and posts the result on a
 * channel named after the app. MainActivity.onCreate reads those same extras to decide which
 * screen to open.
 */
package com.torvano.panchtantra

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebasePushService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val bundle = Bundle()
        // Each data entry becomes a string extra; the send time is added afterwards as a long, so
        // a data key named "sentTime" is overwritten.
        for ((key, value) in message.data) {
            bundle.putString(key, value)
        }
        bundle.putLong("sentTime", message.sentTime)
        // The fallback applies only when the key is missing, so a message whose title is an empty
        // string shows an empty title.
        val title = bundle.getString("title", getString(R.string.app_name))

        val body = bundle.getString("body", getString(R.string.app_name))
        val intent = Intent(this, MainActivity::class.java)
        if (bundle.containsKey("videoId")) {
            intent.putExtra("videoId", bundle.getString("videoId"))
        }
        intent.putExtra("title", title)
        // submit().get() blocks until the image is loaded. This works here because
        // onMessageReceived runs off the main thread. An image that fails leaves no picture.
        val bitmap: Bitmap? = if (bundle.containsKey("image")) {
            try { Glide.with(this)
                .asBitmap()
                .load(bundle.getString("image")).submit().get() } catch (e: Exception) { null }
        } else {
            null
        }

        // The millisecond clock is truncated to Int, so the id wraps to an arbitrary value; two
        // messages in the same millisecond share an id and the later one replaces the earlier
        // under the "fcm" tag.
        val id = System.currentTimeMillis().toInt()
        // The builder's channel id is the app name string, the same id registered below, so both
        // must use the same resource.
        val notification = with(NotificationCompat.Builder(this, getString(R.string.app_name))) {
            setSmallIcon(R.mipmap.ic_launcher)
            setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            setContentTitle(title)
            setContentText(body)
            // Each notification's request code is the id it is posted under, so each keeps its
            // own PendingIntent with the extras of its own message.
            setContentIntent(
                PendingIntent.getActivity(
                    this@FirebasePushService,
                    id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            setColor(ContextCompat.getColor(this@FirebasePushService, R.color.colorPrimary))
            setAutoCancel(true)
            // With no bitmap the notification keeps the default style, showing only the title and
            // body.
            bitmap?.apply {
                setStyle(NotificationCompat.BigPictureStyle().bigPicture(this))
            }
            build()
        }
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android 8 and later drop a notification whose channel is not registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(NotificationChannel(
            getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))

        notificationManager.notify(
            "fcm",
            id,
            notification
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
