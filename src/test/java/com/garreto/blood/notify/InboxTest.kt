package com.garreto.blood.notify

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.calls.TalkServer
import com.garreto.blood.chat.ChatApi
import com.garreto.blood.chat.ChatLogic
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Inbox and notification settings: what happened lands in the inbox, opening it reads all; a category can be turned off. */
@RunWith(AndroidJUnit4::class)
class InboxTest {
    @get:Rule val ts = TalkServer()

    @Test
    fun theInboxFillsAndIsReadAndACategoryTurnsOff() = runBlocking {
        val bob = ts.signIn("bob@example.com")
        ts.signIn("alice@example.com")
        val t = ChatApi.open("blood", "req1", bob).threadId
        ChatApi.send(t, ChatLogic.newClientId(), "Hello", null, null)

        ts.signIn("bob@example.com")
        val item = InboxApi.list().single { it.data["threadId"] == t }
        assertFalse(item.read)
        assertEquals("chat_message", item.data["type"])
        InboxApi.markAllRead()
        assertTrue(InboxApi.list().all { it.read })

        val prefs = NotifyPrefsApi.set(cats = mapOf(NotifyCats.RX to false))
        assertFalse(prefs.delivers(NotifyCats.RX))
        assertTrue(NotifyPrefsApi.get().delivers(NotifyCats.MESSAGES))
        // The account category can't be turned off.
        assertTrue(NotifyPrefsApi.set(all = false).delivers(NotifyCats.ACCOUNT))
    }
}
