package com.garreto.blood.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat

import com.garreto.blood.MainActivity
import com.garreto.blood.R
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.security.IntentAuth
import com.garreto.blood.core.tr
import com.garreto.blood.notify.Notifier
import com.garreto.blood.notify.NotifyCats
import com.garreto.blood.shop.counter.Staff

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Handles the `chat_message` / `chat_read` data pushes and shows one notification per chat thread.
 * Tapping a notification opens [MainActivity] on that thread; while no staff PIN is set it also
 * carries an inline reply action handled by [ChatReplyReceiver].
 */
object ChatPush {
    /**
     * Push "type" value this object consumes; it is also put on the open intent as "type".
     */
    const val TYPE = "chat_message"
    const val TYPE_READ = "chat_read"
    const val EXTRA_THREAD_ID = "threadId"
    private const val PREFS = "chat_notify"

    /** Broadcast action of the inline reply and the RemoteInput key [ChatReplyReceiver] reads. */
    const val ACTION_REPLY = "com.garreto.blood.chat.REPLY"
    const val KEY_REPLY = "chat_reply_text"

    /**
     * Lives for the whole process. SupervisorJob keeps one failed refresh from cancelling later
     * launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Stable per-thread notification id, so a new message updates the thread's existing row. */
    fun notificationId(threadId: String): Int = ("chat:$threadId").hashCode()

    /** Per-thread unread count, kept in the same prefs that [clear] wipes. */
    private fun bump(ctx: Context, threadId: String): Int {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A thread with no stored count shows 1 on its first message. apply() writes in the
        // background.
        return (p.getInt(threadId, 0) + 1).also { p.edit().putInt(threadId, it).apply() }
    }

    private fun canNotify(context: Context): Boolean =
        Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Posts or updates the notification for [threadId]. [count] replaces the stored unread count;
     * [bodyOverride] replaces the body text, alerts only once and leaves out the reply action.
     */
    @SuppressLint("MissingPermission") // guarded by canNotify
    fun show(
        context: Context,
        threadId: String,
        from: String,
        count: Int? = null,
        bodyOverride: String? = null,
    ) {
        if (!canNotify(context)) return
        val channel = NotifyCats.channelId("messages")
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            val nm = context.getSystemService(NotificationManager::class.java)
            // A push can arrive before the app has created its channels. Prefs are initialised
            // first, then the channels are built.
            if (nm?.getNotificationChannel(channel) == null) {
                AppPrefs.init(context)
                Notifier.ensureChannels(context)
            }
        }
        // An explicit count is shown as given and leaves the stored counter untouched.
        val unread = count ?: bump(context, threadId)
        val notifId = notificationId(threadId)
        // Kept so the reply receiver can repost the row under the same sender title.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("from:$threadId", from).apply()
        val open = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("type", TYPE)
            putExtra(EXTRA_THREAD_ID, threadId)
            IntentAuth.stamp(context, this)
        }
        // Intent equality ignores extras, so the per-thread request code keeps threads apart.
        // FLAG_UPDATE_CURRENT swaps in the new extras.
        val pi = PendingIntent.getActivity(
            context, notifId, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_blood)
            .setContentTitle(ChatLogic.notifyTitle(from))
            .setContentText(bodyOverride ?: ChatLogic.notifyBody(unread))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setAutoCancel(true)
            .setOnlyAlertOnce(bodyOverride != null)
            .setContentIntent(pi)
            .setGroup("chat")
        if (bodyOverride == null) {
            // A failing uid lookup counts as "no user". Coroutine cancellation still propagates,
            // but a timeout is swallowed like any other error.
            val uid = try {
                AuthRepository.currentUid
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            // No inline reply while a staff PIN is set on this device.
            if (!Staff.pinSet(context, uid)) {
                val replyIntent = Intent(context, ChatReplyReceiver::class.java)
                    .setAction(ACTION_REPLY)
                    .putExtra(EXTRA_THREAD_ID, threadId)
                // Shares the request code with the content intent without clashing, because one is
                // a broadcast and the other an activity. From API 31 it must be mutable so the
                // system can add the typed text; earlier versions are mutable by default.
                val replyPi = PendingIntent.getBroadcast(
                    context, notifId, replyIntent,
                    (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0) or
                        PendingIntent.FLAG_UPDATE_CURRENT,
                )
                val input = RemoteInput.Builder(KEY_REPLY)
                    .setLabel(tr("Write a reply", "উত্তর লিখুন"))
                    .build()
                val action = NotificationCompat.Action.Builder(
                    R.drawable.ic_send,
                    tr("Reply", "উত্তর দিন"),
                    replyPi,
                )
                    .addRemoteInput(input)
                    .setAllowGeneratedReplies(false)
                    .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                    .setShowsUserInterface(false)
                    .setAuthenticationRequired(true)
                    .build()
                builder.addAction(action)
            }
        }
        try {
            // A failed post is dropped so a push never crashes the caller.
            NotificationManagerCompat.from(context).notify(notifId, builder.build())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** Dismisses the notification of [threadId] and forgets its unread count and sender name. */
    fun clear(context: Context, threadId: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(threadId).remove("from:$threadId").apply()
        try {
            NotificationManagerCompat.from(context).cancel(notificationId(threadId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** Sender name last shown for [threadId], or "" if there is none. */
    internal fun fromName(context: Context, threadId: String): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("from:$threadId", "") ?: ""

    /**
     * Consumes a chat push. A `chat_message` emits [ChatEvents.Event.Incoming], refreshes the unread
     * count and, unless that thread is open, shows a notification; a `chat_read` emits
     * [ChatEvents.Event.Read]. Returns false for any other push type.
     */
    fun handle(context: Context, data: Map<String, String>): Boolean {
        return when (data["type"]) {
            TYPE -> {
                val threadId = data["threadId"].orEmpty()
                // Claimed as a chat push but otherwise ignored.
                if (threadId.isBlank()) { true }
                else {
                    ChatEvents.emit(ChatEvents.Event.Incoming(threadId))
                    scope.launch { ChatUnread.refresh(true) }
                    // The thread the user is looking at gets no notification.
                    val openThread = ChatEvents.activeThread
                    // The open thread still gets the event and the unread refresh, just no
                    // notification.
                    if (openThread != threadId) show(context, threadId, data["fromName"].orEmpty())
                    true
                }
            }
            // Read status for messages we sent.
            TYPE_READ -> {
                // A missing or non-numeric upTo drops the event, but the push still counts as
                // handled.
                val upTo = data["upTo"]?.toLongOrNull()
                if (data["threadId"].orEmpty().isNotBlank() && upTo != null) {
                    ChatEvents.emit(ChatEvents.Event.Read(data["threadId"]!!, upTo))
                }
                true
            }
            else -> false
        }
    }
}
