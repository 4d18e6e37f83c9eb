/*
 * Posts app notifications through a lazily fetched NotificationManager. On Android O and later,
 * the constructor registers a "default" channel at default importance, and getNotification builds
 * for that channel. On older versions, builders carry no channel and use default priority instead.
 * Callers build with getNotification, optionally adjust the builder, then pass it to notify.
 */
package com.rensara.sky.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.rensara.sky.R

class NotificationUtils(context: Context) {
    private val CHANNEL_ID = "default"//通道id
    private val CHANNEL_NAME = "默认"//通道名
    private val CHANNEL_DESCRIPTION = "默认"//通道描述
    private var mNotificationManager: NotificationManager? = null
    private val mContext = context

    /**
     * Kotlin runs initializers in textual order, so this block depends on mContext and
     * mNotificationManager being declared above it; moved higher, it would read mContext before
     * assignment.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            notificationChannel.description = CHANNEL_DESCRIPTION
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Fetches the system service on first use and reuses the cached instance afterwards.
     */
    private val notificationManager: NotificationManager
        get() {
            if (mNotificationManager == null) {
                mNotificationManager =
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return mNotificationManager as NotificationManager
        }

    fun getNotification(title: String, content: String): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationCompat.Builder(mContext, CHANNEL_ID)
        } else {
            builder = NotificationCompat.Builder(mContext)
            builder.priority = NotificationCompat.PRIORITY_DEFAULT
        }
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        // The large icon is decoded from the launcher mipmap again on every call.
        val bitmap = BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_launcher)
        builder.setLargeIcon(bitmap)
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true)
        return builder
    }

    fun notify(builder: NotificationCompat.Builder) {
        // Ids come from 0..100 inclusive, and posting under an id already in use replaces that
        // notification.
        notify((0..100).random(), builder)
    }

    private fun notify(id: Int, builder: NotificationCompat.Builder) {
        notificationManager.notify(id, builder.build())
    }

    fun cancelAll() {
        notificationManager.cancelAll()
    }

}
