package com.garreto.blood.chat

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.tr
import com.garreto.blood.shop.counter.Staff

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sends the text typed into a chat notification's inline reply through [ChatQueue].
 *
 * Nothing is sent without a thread id, sendable text and a signed-in user, or while a staff PIN is
 * set; the notification is then just dismissed.
 */
class ChatReplyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Ignores broadcasts with any other action.
        if (intent.action != ChatPush.ACTION_REPLY) return

        val peerRaw = intent.getStringExtra(ChatPush.EXTRA_THREAD_ID).orEmpty()
        // No RemoteInput results gives empty text, which is treated like an unsendable reply.
        val text = RemoteInput.getResultsFromIntent(intent)
            ?.getCharSequence(ChatPush.KEY_REPLY)?.toString()?.trim().orEmpty()

        if (peerRaw.isBlank() || !ChatLogic.canSendText(text) ||
            AuthRepository.currentUid == null
        ) {
            // Dismissing the row also stops the system's reply spinner.
            ChatPush.clear(context, peerRaw)
            return
        }

        // No sending from the notification while a staff PIN is set.
        if (Staff.pinSet(context, AuthRepository.currentUid)) {
            ChatPush.clear(context, peerRaw)
            return
        }
        // The receiver can run in a process where the app has not started.
        AppPrefs.init(context)

        // Keeps the broadcast alive until finish(). The 9 s cap below stays under the roughly 10 s
        // a receiver gets.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            val name = ChatPush.fromName(context, peerRaw)
            val item = ChatQueue.enqueue(context, peerRaw, text)
            // Poll until the reply leaves the queue ("sent") or fails; give up after 9 s and tell
            // the user it will be sent when online.
            val verdict = if (item == null) null else {
                // At 300 ms per check this polls about 30 times.
                withTimeoutOrNull(9_000) {
                    var outcome: String? = null
                    while (outcome == null) {
                        val live = ChatQueue.items.value.firstOrNull { it.clientId == item.clientId }
                        outcome = when {
                            live == null -> "sent"            // no longer queued
                            // The failure reason becomes the notification body.
                            live.failedReason != null -> live.failedReason
                            else -> {
                                delay(300)
                                null
                            }
                        }
                    }
                    outcome
                }
            }
            when {
                verdict == "sent" -> ChatPush.clear(context, peerRaw)
                // Covers both a null enqueue and a timeout.
                verdict == null -> ChatPush.show(
                    context, peerRaw, name, count = 1,
                    bodyOverride = tr("Will send when online", "ইন্টারনেট এলে পাঠানো হবে"),
                )
                else -> ChatPush.show(context, peerRaw, name, count = 1, bodyOverride = verdict)
            }
            pending.finish()
        }
    }
}
