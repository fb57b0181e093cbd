/*
 * Stores an on/off switch for the ambulance-call ring, decides whether ringing is allowed, and
 * builds the Android 8+ channel with a bundled ring sound and vibration. canRing checks the stored
 * switch first and then the channel state. channel only builds the channel object and returns it;
 * it does not register it.
 */
package com.garreto.blood.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import com.garreto.blood.R
import com.garreto.blood.core.tr

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * আম্বুল্যান্স কলের "রিং" চ্যানেল — ৩০ সেকেন্ড রিং টোন।
 */
object AmbRing {
    const val CHANNEL_ID = "amb_ring"
    const val RING_MS = 30_000L
    private const val PREFS = "amb_ring"
    private const val KEY_ON = "on"

    /** রিংটোন ON/OFF (ডিফল্ট ON)। */
    fun enabled(context: Context): Boolean =
        try { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ON, true) } catch (e: Throwable) {
            // Ordinary coroutine cancellation is rethrown so a cancelled caller stops. A timeout
            // or any other failure while reading preferences falls back to ON.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            true
        }

    fun setEnabled(context: Context, on: Boolean) {
        // apply updates memory at once and writes to disk in the background. Failures other than
        // ordinary cancellation are swallowed, so the switch may simply stay as it was.
        try { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ON, on).apply() } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** চ্যানেল OFF করা থাকলে রিং হবে না বলে ধরা হয়। */
    fun canRing(context: Context): Boolean {
        if (!enabled(context)) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = context.getSystemService(NotificationManager::class.java)?.getNotificationChannel(CHANNEL_ID)
            // A channel the user turned off has importance NONE. A channel that has not been
            // created yet still counts as able to ring.
            if (ch != null && ch.importance == NotificationManager.IMPORTANCE_NONE) return false
        }
        return true
    }

    /**
     * Builds an android.resource URI from the package name and the numeric raw resource id, which
     * is the form setSound accepts for bundled audio.
     */
    fun soundUri(context: Context): Uri =
        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/${R.raw.amb_call_ring}")

    /** রিং চ্যানেল বানিয়ে ফেরত দেয়। */
    fun channel(context: Context): NotificationChannel? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val ch = NotificationChannel(CHANNEL_ID, tr("New ambulance call (rings)", "অ্যাম্বুল্যান্সের নতুন ডাক (রিং)"), NotificationManager.IMPORTANCE_MAX).apply {
            description = tr("Rings for 30 seconds when a patient nearby calls and your ambulance is free", "কাছের রোগী ডাকলে আর গাড়ি খালি থাকলে ৩০ সেকেন্ড বাজে")
            setSound(soundUri(context), AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            enableVibration(true)
            // The entries alternate wait and vibrate times in milliseconds: 0 wait, 800 on, 600
            // off, 800 on, 600 off.
            vibrationPattern = longArrayOf(0, 800, 600, 800, 600)
        }
        return ch
    }

    /** FCM ডেটা-পে-লোড কি রিং-কল? (ring=1, sub=amb_req) */
    fun isRing(data: Map<String, String>): Boolean = data["ring"] == "1" && data["sub"] == "amb_req"

    /** রিং নোটিফিকেশনটা সরাও। */
    fun stop(context: Context, reqId: String) {
        // This cancels with no tag, so it removes only an untagged notification whose id is
        // reqId.hashCode().
        try { NotificationManagerCompat.from(context).cancel(reqId.hashCode()) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
