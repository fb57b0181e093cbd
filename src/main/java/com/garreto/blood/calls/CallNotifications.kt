/*
 * Builds the two call notifications: a ringing incoming-call notification that it posts itself,
 * and an ongoing-call notification that it returns for the caller to post. Both use CallStyle with
 * a Person made from the peer's name and Base64 photo. Both mark their content private and attach
 * a lock-screen public version that shows only a first name and a neutral text. Taps and buttons
 * go through PendingIntents built by two helpers: answer and open go to CallActivity, while
 * decline and hang-up go to CallActionReceiver. Each PendingIntent is keyed by its action string,
 * so every action keeps its own slot and a newer call overwrites the older one's extras.
 */
package com.garreto.blood.calls

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.garreto.blood.R
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.tr
import com.garreto.blood.notify.Notifier
import com.garreto.blood.notify.NotifyCats
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Call-specific notifications: the CallStyle incoming-call notification with its full-screen
 * intent, and the CallStyle ongoing-call notification.
 */
object CallNotifications {
    // Channel for the ongoing-call notification.
    const val ONGOING_CHANNEL = "calls_ongoing"

    /**
     * Fixed id, so showIncoming replaces an existing incoming notification in place and
     * cancelIncoming removes it without tracking any state.
     */
    const val INCOMING_ID = 73001

    /**
     * Differs from INCOMING_ID, so an incoming and an ongoing notification can be shown side by
     * side.
     */
    const val ONGOING_ID = 73002

    private fun canNotify(context: Context): Boolean {
        // Below API 33 posting needs no runtime grant; from 33 on, POST_NOTIFICATIONS must be
        // granted or showIncoming posts nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /** The [Person] CallStyle needs, with the peer photo as its icon when it decodes. */
    private fun person(name: String, photo: String): Person {
        // A blank name still gives CallStyle a non-empty Person name by using a localized
        // placeholder.
        val n = name.ifBlank { tr("Lifolo user", "Lifolo ব্যবহারকারী") }
        val icon = if (photo.isBlank()) {
            null
        } else {
            try {
                // The photo is treated as Base64 image bytes. Bad Base64 throws, and an
                // undecodable image makes decodeByteArray return null; either way the Person has
                // no icon.
                val bytes = Base64.decode(photo, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { IconCompat.createWithBitmap(it) }
            } catch (e: Throwable) {
                // Coroutine cancellation is rethrown so it can propagate, but a timeout is
                // swallowed like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
        }
        val b = Person.Builder().setName(n)
        return (if (icon != null) b.setIcon(icon) else b).build()
    }

    /** Whether an incoming-call notification may demand the full-screen (lock-screen) intent. */
    fun canFullScreen(context: Context): Boolean {
        // Before API 34 no separate grant is needed. A missing NotificationManager also counts as
        // allowed.
        if (Build.VERSION.SDK_INT < 34) return true
        return context.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() ?: true
    }

    /**
     * Deep-links to the system page that grants the full-screen (lock-screen) ringing intent.
     * No-op below API 34. Falls back to [Notifier.openSystemSettings] if the page can't be opened.
     */
    fun openFullScreenSettings(context: Context) {
        if (Build.VERSION.SDK_INT < 34) return
        // startActivity throws if no activity handles the settings page, and the result then flags
        // that the general settings fallback is needed.
        val deep = try {
            context.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                    Uri.parse("package:${context.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
        if (!deep) Notifier.openSystemSettings(context)
    }

    /** Creates the ongoing-call channel. */
    fun ensureOngoingChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // A missing NotificationManager skips channel creation quietly. Creating an existing
        // channel again does no harm, which is why ongoing() can call this on every build.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val ch = NotificationChannel(
            ONGOING_CHANNEL,
            tr("Ongoing call", "চলমান কল"),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = tr("Shown while an app call is on", "অ্যাপে কল চলার সময়")
            setSound(null, null)
        }
        nm.createNotificationChannel(ch)
    }

    /** Builds the calls category channel with a ringtone sound and vibration. */
    fun callsChannel(context: Context): NotificationChannel? {
        // Only built, not registered. Below API 8.0 there are no channels, so the result is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val channel = NotificationChannel(
            NotifyCats.channelId("calls"),
            NotifyCats.label("calls"),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = NotifyCats.description("calls")
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            enableVibration(true)
        }
        // A zero start delay, then two 800 ms buzzes each followed by a 600 ms pause. It matches
        // the pattern set on the incoming notification.
        channel.vibrationPattern = longArrayOf(0, 800, 600, 800, 600)
        channel.setBypassDnd(true)
        return channel
    }

    /** Opens [CallActivity]; with a state, the call's details ride along as extras. */
    private fun activityIntent(
        context: Context,
        action: String,
        s: CallState?,
    ): PendingIntent {
        val intent = Intent(context, CallActivity::class.java)
            .setAction(action)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (s != null) {
            // These extras let CallActivity rebuild the call screen. SHOW passes a null state, so
            // it carries none.
            intent.putExtra("callId", s.callId)
                .putExtra("video", s.video)
                .putExtra("peerName", s.peerName)
                .putExtra("peerPhoto", s.peerPhoto)
                .putExtra("ctx", s.ctx)
                .putExtra("refId", s.refId)
        }
        // Using action.hashCode() as the request code keeps INCOMING, ACCEPT and SHOW apart.
        // FLAG_UPDATE_CURRENT makes a later call with the same action replace the earlier extras.
        return PendingIntent.getActivity(
            context,
            action.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun receiverIntent(
        context: Context,
        action: String,
        callId: String,
    ): PendingIntent {
        // Only the call id travels, so the receiver acts on that call alone.
        val intent = Intent(context, CallActionReceiver::class.java)
            .setAction(action)
            .putExtra("callId", callId)
        return PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /** Posts (or re-posts, in place) the full-screen incoming-call notification. */
    @SuppressLint("MissingPermission")
    fun showIncoming(context: Context, s: CallState) {
        // Without permission the call simply does not ring; no error is raised.
        if (!canNotify(context)) return
        val id = NotifyCats.channelId("calls")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Make sure the calls channel exists before posting to it.
            val nm = context.getSystemService(NotificationManager::class.java)
            // Channels are set up only when the calls channel is missing, so a normal post skips
            // both steps. AppPrefs is initialised first.
            if (nm?.getNotificationChannel(id) == null) {
                AppPrefs.init(context)
                Notifier.ensureChannels(context)
            }
        }

        val fullScreenIntent = activityIntent(context, "com.garreto.blood.call.INCOMING", s)
        val answerIntent = activityIntent(context, "com.garreto.blood.call.ACCEPT", s)
        val declineIntent =
            receiverIntent(context, "com.garreto.blood.call.DECLINE", s.callId)

        // For a video call whose context label is "X", the text reads "Video call in the app · X".
        // A blank label adds nothing, not even the separator.
        val kind = (if (s.video) {
            tr("Video call in the app", "অ্যাপে ভিডিও কল")
        } else {
            tr("Audio call in the app", "অ্যাপে অডিও কল")
        }) + CallCtx.label(s.ctx).takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()

        val builder = NotificationCompat.Builder(context, id)
            .setSmallIcon(R.drawable.ic_call)
            .setContentTitle(s.peerName.ifBlank { "Lifolo" })
            .setContentText(kind)
            .setStyle(
                NotificationCompat.CallStyle.forIncomingCall(
                    person(s.peerName, s.peerPhoto),
                    declineIntent,
                    answerIntent,
                ).setIsVideo(s.video),
            )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            // What a locked screen shows instead of the full content and call context.
            .setPublicVersion(lockScreenVersion(context, id, s, fullScreenIntent))
            .setOngoing(true)
            .setAutoCancel(false)
            // Tapping the body opens the same incoming-call screen as the full-screen intent.
            .setContentIntent(fullScreenIntent)
            // High priority, so it may launch on a locked device.
            .setFullScreenIntent(fullScreenIntent, true)
            .setTimeoutAfter(45_000) // vanishes by itself after 45 s
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), AudioManager.STREAM_RING)
            .setVibrate(longArrayOf(0, 800, 600, 800, 600))

        // FLAG_INSISTENT is set on the built Notification's flags, so the ringtone repeats until
        // the notification is answered, cancelled or times out after 45 s.
        val notification = builder.build().apply {
            flags = flags or Notification.FLAG_INSISTENT // the ringtone loops until dealt with
        }
        // A failed post is dropped, so the call goes on without a ringing notification.
        try {
            NotificationManagerCompat.from(context).notify(INCOMING_ID, notification)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /**
     * The lock-screen face of a call: only the peer's first name and a neutral text,
     * with no call context.
     */
    private fun lockScreenVersion(
        context: Context,
        channel: String,
        s: CallState,
        open: PendingIntent,
    ): Notification {
        // The lock screen uses the same channel and tap target but no CallStyle, photo or call
        // context.
        return NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_call)
            .setContentTitle(CallMachine.firstName(s.peerName).ifBlank { "Lifolo" })
            .setContentText(lockText())
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(open)
            .build()
    }

    /** The neutral text a call notification shows on a locked screen. */
    fun lockText() = tr("Lifolo call", "লাইফলো কল")

    /**
     * Safe to call when nothing is showing. Errors are swallowed just as in posting.
     */
    fun cancelIncoming(context: Context) {
        try {
            NotificationManagerCompat.from(context).cancel(INCOMING_ID)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /**
     * The ongoing channel is ensured on every build, so this can run before anything else has
     * created it.
     */
    fun ongoing(context: Context, s: CallState): Notification {
        ensureOngoingChannel(context)
        val contentIntent = activityIntent(context, "com.garreto.blood.call.SHOW", null)
        val hangUpIntent =
            receiverIntent(context, "com.garreto.blood.call.HANGUP", s.callId)
        // Phases still in progress get their own status text. Every other phase, such as a
        // connected call, shows only whether it is video or audio.
        val status = when (s.phase) {
            CallPhase.OUTGOING ->
                tr("Calling…", "কল যাচ্ছে…")
            CallPhase.CONNECTING ->
                tr("Connecting…", "যুক্ত হচ্ছে…")
            CallPhase.WAITING ->
                tr("Waiting for the other person", "অন্যজনের অপেক্ষায়")
            CallPhase.RECONNECTING ->
                tr("Reconnecting…", "আবার যুক্ত হচ্ছে…")
            else -> {
                val kind = if (s.video) {
                    tr("Video call", "ভিডিও কল")
                } else {
                    tr("Audio call", "অডিও কল")
                }
                kind
            }
        }
        val builder = NotificationCompat.Builder(context, ONGOING_CHANNEL)
            .setSmallIcon(R.drawable.ic_call)
            .setContentTitle(s.peerName.ifBlank { "Lifolo" })
            .setContentText(status)
            .setStyle(
                NotificationCompat.CallStyle.forOngoingCall(person(s.peerName, s.peerPhoto), hangUpIntent)
                    .setIsVideo(s.video),
            )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPublicVersion(lockScreenVersion(context, ONGOING_CHANNEL, s, contentIntent))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setContentIntent(contentIntent)

        // Private visibility, together with the public version set above, hides the peer's full
        // name and photo on a secure lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

        // A live elapsed timer once the call is connected.
        s.connectedAt?.let { at ->
            builder.setWhen(at)
            // The chronometer counts up from connectedAt. Before a connection no time is shown,
            // because the block does not run.
            builder.setUsesChronometer(true)
            builder.setShowWhen(true)
        }
        return builder.build()
    }
}
