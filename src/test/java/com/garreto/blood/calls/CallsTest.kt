package com.garreto.blood.calls

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Audio and video calls: a call is placed, rings on the other phone through CallManager, is
 * declined there and lands in both call histories. LiveKit's media is never reached on this path.
 */
@RunWith(AndroidJUnit4::class)
class CallsTest {
    @get:Rule val ts = TalkServer()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @After fun clear() {
        CallManager.hangup()
        CallManager.reset()
    }

    @Test
    fun anIncomingCallRingsIsDeclinedAndShowsInTheHistory() {
        val bob = ts.signIn("bob@example.com")
        val alice = ts.signIn("alice@example.com")
        val join = runBlocking { CallsApi.start("blood", "req1", bob, false) }

        ts.signIn("bob@example.com")
        assertTrue(CallManager.onIncoming(ctx, join.callId, false, "Alice", "", "blood", "req1", alice))
        assertEquals(CallPhase.INCOMING, CallManager.state.value.phase)
        // While one call rings, another is refused.
        assertFalse(CallManager.onIncoming(ctx, "other", false, "Carol", "", "blood", "req2", "carol"))

        CallManager.decline()
        assertEquals(CallPhase.ENDED, CallManager.state.value.phase)
        ts.until { ts.server.state.table("calls")[join.callId]?.optString("state") == "declined" }

        val mine = runBlocking { CallsApi.history() }.first.single()
        assertEquals("in", mine.dir)
        assertEquals("declined", mine.state)
        assertEquals(alice, mine.peer.uid)
        ts.signIn("alice@example.com")
        assertEquals("out", runBlocking { CallsApi.history() }.first.single().dir)
    }
}
