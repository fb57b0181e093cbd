package com.garreto.blood.chat

import android.Manifest
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.reply
import com.garreto.blood.notifications
import com.garreto.blood.calls.TalkServer
import com.garreto.blood.chooseArea
import com.garreto.blood.net
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Chat about a blood request, from the start: the donor writes two messages from the request's card, the requester
 * finds them in her chats, reads them (he is told) and replies; a reply typed into the chat notification goes out
 * through ChatReplyReceiver, and a message written while the phone is offline waits in the outbox until it is back online.
 */
@RunWith(AndroidJUnit4::class)
class ChatTest {
    @get:Rule(order = 0) val ts = TalkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private fun texts() = ts.server.state.table("chatMessages").values.sortedBy { it.getLong("at") }.map { it.getString("text") }

    @Test
    fun twoMessagesAreReadAndAnswered() {
        val (_, mina, rafi) = ts.requestWithDonor()
        startApp().use {
            compose.chooseArea()
            compose.signIn(ts, "rafi@example.com")
            compose.tap("Sadar Hospital")
            compose.tap("Message")
            for (text in listOf("Hello Mina", "On my way")) {
                compose.type("Write a message", text)
                compose.tap("Send")
            }
            ts.until { texts() == listOf("Hello Mina", "On my way") }
        }
        ts.signIn("mina@example.com")
        startApp().use {
            compose.tap("Chat")
            compose.tap("Rafi")
            compose.waitFor("On my way")
            // Opened is read; the sender's phone is told (the server marks them read, then pushes).
            ts.until { ts.server.state.table("chatMessages").values.all { it.has("readAt") } &&
                ts.server.state.table("pushes").values.any { it.getString("uid") == rafi && it.getJSONObject("data").getString("type") == "chat_read" } }
            compose.type("Write a message", "Thank you, Rafi")
            compose.tap("Send")
            ts.until { texts().size == 3 }
            assertEquals(mina, ts.server.state.table("chatMessages").values.maxBy { it.getLong("at") }.getString("from"))
        }
    }

    @Test
    fun aReplyFromTheNotificationAndAMessageWrittenOffline() {
        val (id, mina, _) = ts.requestWithDonor()
        shadowOf(ts.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ts.signIn("rafi@example.com")
        runBlocking { ChatApi.send(ChatApi.open("blood", id, mina).threadId, ChatLogic.newClientId(), "Hello Mina", null, null) }
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea()
            compose.signIn(ts, "mina@example.com")
            // His message reaches her phone as a push, shown with a reply field.
            ts.deliver(ts.lastPush(mina))
            reply("Rafi", "Thanks, see you")
            ts.until { texts() == listOf("Hello Mina", "Thanks, see you") }
            ts.until { notifications().isEmpty() }

            compose.tap("Chat")
            compose.tap("Rafi")
            compose.waitFor("Thanks, see you")
            net(false)
            compose.type("Write a message", "Where are you?")
            compose.tap("Send")
            compose.waitFor("Sending")
            assertTrue(ChatQueue.items.value.any { it.text == "Where are you?" })
            net(true)
            ts.until { texts().size == 3 }
            compose.waitFor("Sent")
        }
    }
}
