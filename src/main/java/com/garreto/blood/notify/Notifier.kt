package com.garreto.blood.notify

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.garreto.blood.MainActivity
import com.garreto.blood.R
import com.garreto.blood.calls.CallNotifications
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.DeskNet
import com.garreto.blood.core.security.IntentAuth
import com.garreto.blood.pay.PayPush
import com.garreto.blood.pay.PayText
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await

/**
 * Central place that posts user-visible notifications for push data
 * messages. Each notification's ID is derived from its request or
 * question id, so a newer push for the same request replaces the older one.
 */
object Notifier {
    const val EXTRA_TYPE = "type"
    const val EXTRA_REQUEST_ID = "requestId"
    const val EXTRA_QUESTION_ID = "questionId"
    const val EXTRA_KIND = "kind"
    const val EXTRA_RX_ID = "rxId"
    // The uid the opened thread should run as.
    const val EXTRA_AS_UID = "asUid"
    const val EXTRA_REQ_ID = "reqId"

    // Push data keys copied into the tap intent as deep-link extras.
    val DATA_KEYS = listOf(
        EXTRA_TYPE, EXTRA_REQUEST_ID, EXTRA_QUESTION_ID, EXTRA_KIND, EXTRA_RX_ID, EXTRA_AS_UID,
        EXTRA_REQ_ID, "role",
        "sub", "ticketId", "emergencyId", "id", "labOrderId", "orderId",
        "findId", "visitId",
        "invoiceId",
        "callId", "appointmentId", "threadId",
        "bizId", "payRequestId", "purpose", "shopId",
        "origType",
        "ambulanceId")

    /** Routing data carried by a tapped notification's intent, or null
     *  when it carries none of type / requestId / questionId. Blank
     *  values are dropped. */
    fun dataFrom(intent: Intent?): Map<String, String>? {
        if (intent == null) return null
        // Result keeps only DATA_KEYS entries; a blank value counts as absent.
        val map = DATA_KEYS.mapNotNull { k ->
            intent.getStringExtra(k)?.takeIf { it.isNotBlank() }?.let { k to it }
        }.toMap()
        // Other keys alone don't make an intent routable; at least one of these three must be
        // present and non-blank.
        if (EXTRA_TYPE !in map && EXTRA_REQUEST_ID !in map && EXTRA_QUESTION_ID !in map) return null
        return map
    }

    /** The deep-link extras a notification's data map carries: every
     *  DATA_KEYS entry present in [data], with blank values dropped
     *  like dataFrom(). */
    fun extrasOf(data: Map<String, String>): Map<String, String> =
        DATA_KEYS.mapNotNull { k ->
            data[k]?.takeIf { it.isNotBlank() }?.let { k to it }
        }.toMap()

    /** Can we post at all? On API 33+ this needs the notification
     *  permission; older releases always allow it. */
    fun canNotify(context: Context): Boolean =
        Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

    /** Open the OS notification settings. If the notification page
     *  can't be opened, the app details page is tried instead; a
     *  failure there is swallowed. */
    fun openSystemSettings(context: Context) {
        // Below API 26 this already is the app details page, so the fallback below retries that
        // same page.
        val intent = if (Build.VERSION.SDK_INT >= 26) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE, context.packageName
            )
        } else {
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.packageName)
            )
        }
        val opened = try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown so it still propagates; a timeout is treated like
            // any other failure and triggers the fallback page.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
        if (!opened) {
            try {
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.packageName)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }

    /** Lazy fallback for pushes that arrive before ensureChannels()
     *  ran: if the target channel is missing, all channels are created. */
    private fun ensureChannelFor(context: Context, channelId: String) {
        // Channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        if (nm.getNotificationChannel(channelId) == null) {
            // ensureChannels() is reached only after AppPrefs.init(), even when a push arrives
            // before the usual startup.
            AppPrefs.init(context); ensureChannels(context)
        }
    }

    /** (Re)create all channels — idempotent. */
    fun ensureChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return

        // Every catalog channel is built from NotifyCats (name,
        // description, importance); the calls channel comes from
        // CallNotifications and the ambulance ring channel from AmbRing.
        val channels = NotifyCats.ALL.map { cat ->
            if (cat == "calls") CallNotifications.callsChannel(context)!!
            else NotificationChannel(
                NotifyCats.channelId(cat), NotifyCats.label(cat),
                if (cat in NotifyCats.HIGH) NotificationManager.IMPORTANCE_HIGH
                else NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = NotifyCats.description(cat)
            }
        } + listOfNotNull(AmbRing.channel(context))
        nm.createNotificationChannels(channels)
        // A leftover channel from an older install is removed.
        if (nm.getNotificationChannel("calls") != null) {
            nm.deleteNotificationChannel("calls")
        }
    }

    /** Legacy (pre-channel) defaults: none for calls, vibrate + lights
     *  for an ambulance ring, everything otherwise. */
    fun legacyDefaults(cat: String, ambPending: Boolean): Int = when {
        // Calls get no sound, vibration or lights before API 26, matching the silent row.
        cat == "calls" -> 0
        ambPending -> NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS
        else -> NotificationCompat.DEFAULT_ALL
    }

    /** Posts a notification for a push. [fallback] keys the notification
     *  ID when the data carries no request or question id. */
    @SuppressLint("MissingPermission")
    fun show(
        context: Context, title: String, body: String,
        data: Map<String, String>, fallback: String? = null
    ) {
        // Without the permission nothing is posted and no error is raised.
        if (!canNotify(context)) return

        val extras = extrasOf(data)
        val type = extras[EXTRA_TYPE]
        val kind = extras[EXTRA_KIND]
        // Each category posts on its own channel, so the user can mute
        // a single feed in the system settings.
        val cat = NotifyCats.catOf(data)
        val ambRung = AmbRing.isRing(data)
                && AmbRing.canRing(context)
        // The ring channel is used only when the push is a ring and AmbRing.canRing() allows it;
        // otherwise the category channel is used.
        val channelId = if (ambRung) "amb_ring"
                        else NotifyCats.channelId(cat)
        ensureChannelFor(context, channelId)

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            for ((k, v) in extras) putExtra(k, v)
        }
        // Stamped after all extras are copied in and before the intent is wrapped.
        IntentAuth.stamp(context, intent)
        // One notification slot per request / question.
        val uniqueKey = extras[EXTRA_REQUEST_ID] ?: extras[EXTRA_QUESTION_ID] ?: fallback
            ?: type ?: "app"
        // Equal keys give equal IDs, so a later push for the same request replaces the posted one
        // instead of adding a row. The same number is the PendingIntent request code below.
        val notificationId = uniqueKey.hashCode()
        // Reusing the notification ID as request code keeps one PendingIntent per slot;
        // FLAG_UPDATE_CURRENT swaps in the newest extras, so tapping an updated row routes with
        // the latest data.
        val pending = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Payment pushes may swap in localized text.
        val (displayTitle, displayBody) = PayPush.text(type, title, body)

        val isAmb = cat == "ambulance" ||
            (type == "services" && serviceKind(kind, title) == "ambulance") ||
            type == "amb_req_mine" ||
            type == "amb_sched"
        val small = if (isAmb) R.drawable.ic_ambulance else R.drawable.ic_stat_blood
        val contentIntent = pending
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(small)
            .setContentTitle(displayTitle)
            .setContentText(displayBody)
            .setStyle(NotificationCompat.BigTextStyle().bigText(displayBody))
            // Channel importance covers API 26+; priority covers older releases.
            .setPriority(if (cat in NotifyCats.HIGH)
                             NotificationCompat.PRIORITY_HIGH
                         else NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(legacyDefaults(cat, ambRung))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            // calls: a non-alerting row.
            .setSilent(cat == "calls")
            .apply {
                // On API 26+ the channel's sound applies; this sound and stream only matter on
                // older releases. The row is removed after 30_000 ms, i.e. 30 seconds.
                if (ambRung) {
                    // An ambulance ring plays its own sound on the ring stream and times out.
                    setTimeoutAfter(30_000L)
                    setSound(AmbRing.soundUri(context), AudioManager.STREAM_RING)
                }
            }

        // Lock screen: hidden categories stay secret; types with a
        // generic public face show it; everything else is public.
        if (NotifyCats.hiddenOnLockScreen(type, cat)) {
            // A secret notification is not shown on a secure lock screen at all.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
        } else {
            val publicText = lockScreenText(type)
            if (publicText == null) {
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            } else {
                // Private shows the public version below on a secure lock screen in place of the
                // real title and body.
                builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                // The public face always uses the standard icon, even for ambulance pushes.
                val publicVersion = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_stat_blood)
                    .setContentTitle(publicText.first)
                    .setContentText(publicText.second)
                    .build()
                builder.setPublicVersion(publicVersion)
            }
        }

        val mgr = NotificationManagerCompat.from(context)
        mgr.notify(notificationId, builder.build())
    }

    /** Lock-screen public face per type; null when the type has none. */
    fun lockScreenText(type: String?): Pair<String, String>? = when (type) {
        "invoice_new" ->
            tr("New receipt — Lifolo", "নতুন রসিদ — লাইফলো") to PayText.PUSH_BODY
        "call_missed", "appt_call_ready" ->
            "Lifolo" to tr("New notification", "নতুন নোটিফিকেশন")
        "invoice_returned", "invoice_void", "invoice_voided", "invoice_summary" ->
            tr("Receipts update — Lifolo", "রসিদের খবর — লাইফলো") to PayText.PUSH_BODY
        else -> null
    }

    /** Token sync — skipped on desk installations and when no one is
     *  signed in. */
    suspend fun syncToken() {
        if (DeskNet.active) return
        val uid = AuthRepository.currentUid ?: return
        // A failed token task throws here and reaches the caller; nothing is saved.
        val token = FirebaseMessaging.getInstance().token.await()
        ProfileRepository.saveFcmToken(uid, token!!)
    }
}
