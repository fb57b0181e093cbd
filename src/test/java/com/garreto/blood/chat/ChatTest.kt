package com.garreto.blood.chat

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.calls.TalkServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Chat with its outbox and the reply from a notification: a message goes out through ChatQueue,
 * the answer is typed into the chat notification and ChatReplyReceiver sends it.
 */
@RunWith(AndroidJUnit4::class)
class ChatTest {
    @get:Rule val ts = TalkServer()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun texts(threadId: String) = ts.server.state.table("chatMessages").values
        .filter { it.getString("threadId") == threadId }.sortedBy { it.getLong("at") }.map { it.getString("text") }

    @Test
    fun aQueuedMessageIsSentAndAnsweredFromTheNotification() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val bob = ts.signIn("bob@example.com")
        ts.signIn("alice@example.com")
        val threadId = runBlocking { ChatApi.open("blood", "req1", bob) }.threadId
        assertNotNull(ChatQueue.enqueue(ctx, threadId, "  Hello Bob  "))
        ts.until { ChatQueue.items.value.none { it.threadId == threadId } }
        assertEquals(listOf("Hello Bob"), texts(threadId))

        ts.signIn("bob@example.com")
        assertEquals(1, runBlocking { ChatApi.unread() })
        // The push shows the message with a reply field.
        ChatPush.handle(ctx, mapOf("type" to ChatPush.TYPE, "threadId" to threadId, "fromName" to "Alice"))
        val nm = ctx.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(nm).allNotifications.size)

        val reply = Intent(ChatPush.ACTION_REPLY).setClass(ctx, ChatReplyReceiver::class.java)
            .putExtra(ChatPush.EXTRA_THREAD_ID, threadId)
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(ChatPush.KEY_REPLY).build()), reply,
            Bundle().apply { putCharSequence(ChatPush.KEY_REPLY, "Hi Alice") })
        ctx.sendBroadcast(reply)
        ts.until { texts(threadId).size == 2 }
        assertEquals(listOf("Hello Bob", "Hi Alice"), texts(threadId))
        // Once sent, the notification goes.
        ts.until { shadowOf(nm).allNotifications.isEmpty() }
    }
}
