package com.garreto.blood.calls

import android.Manifest
import androidx.compose.ui.test.hasContentDescription
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.notifications
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.chat.ChatClosed
import com.garreto.blood.chooseArea
import com.garreto.blood.has
import com.garreto.blood.openStarted
import com.garreto.blood.notify.NotifyCats
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.account.pressBack
import com.garreto.blood.account.profileTab
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Audio calls from a card, as its users reach them from the start: the donor calls the requester from the request,
 * it rings on her phone and she answers; a missed call lands in her inbox and her call history, and stopping contact
 * there puts the caller on her block list and refuses his next call. Each side of a call gets as far as LiveKit's
 * room with the server's join: WebRTC's native library can't load on this host, so the call ends there
 * ("The call couldn't connect").
 */
@RunWith(AndroidJUnit4::class)
class CallsTest {
    @get:Rule(order = 0) val ts = TalkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Before fun allow() = shadowOf(ts.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)

    @After fun clear() {
        CallManager.hangup()
        CallManager.reset()
    }

    private fun calls() = ts.server.state.table("calls").values

    @Test
    fun aCallFromARequestRingsAndIsAnswered() {
        val (_, mina, _) = ts.requestWithDonor()
        startApp().use {
            compose.chooseArea()
            compose.signIn(ts, "rafi@example.com")
            compose.tap("Sadar Hospital")
            // The call choice shows once the server says an app call may be made here.
            compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("Call")).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("Call")
            compose.tap("App call")
            compose.waitUntil(20_000) { shadowOf(ts.app).peekNextStartedActivity() != null }
            val call = calls().single { it.getString("callee") == mina }
            assertEquals("ringing", call.getString("state"))
            assertEquals(CallActivity::class.java.name, shadowOf(ts.app).peekNextStartedActivity().component!!.className)
            assertEquals(call.getString("callId"), CallManager.state.value.callId)
            openStarted().use {
                compose.waitFor("The call couldn't connect")
                compose.tap("Close")
            }

            // Her phone: the server's push rings; a tap on the ring opens the call screen, where she answers.
            ts.signIn("mina@example.com")
            ts.deliver(ts.lastPush(mina))
            assertEquals(CallPhase.INCOMING, CallManager.state.value.phase)
            val ring = notifications().single { it.channelId == NotifyCats.channelId("calls") }
            ActivityScenario.launch<CallActivity>(shadowOf(ring.contentIntent).savedIntent).use {
                compose.waitFor("Rafi")
                compose.tap("Answer")
                compose.waitUntil(20_000) { call.getString("state") == "accepted" }
                compose.waitFor("The call couldn't connect")
            }
        }
    }

    @Test
    fun aMissedCallIsInTheHistoryAndStoppingContactRefusesTheNext() {
        val (id, mina, rafi) = ts.requestWithDonor()
        ts.signIn("rafi@example.com")
        runBlocking { CallsApi.cancel(CallsApi.start("blood", id, null, false).callId) }
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea()
            compose.signIn(ts, "mina@example.com")
            compose.tap("Notifications")
            compose.tap("Missed call")
            compose.waitFor("Calls")
            compose.waitFor("Rafi")
            compose.tap("Message")
            compose.tap("More")
            compose.tap("Block")
            compose.tap("Stop contact")
            compose.waitUntil(20_000) { ts.server.state.table("callBlocks").containsKey("$mina|$rafi") }
            compose.waitFor(ChatClosed.blocked())
            // Her block list, under the calls category of the notification settings, names him.
            repeat(3) { _ -> compose.pressBack(it) }
            compose.profileTab()
            compose.tap("Settings")
            // The settings list loads the block list's row below the fold once it has its categories.
            compose.waitFor(NotifyCats.label(NotifyCats.MESSAGES))
            compose.tap(CallBlockText.list())
            compose.waitFor("Rafi")
        }
        ts.signIn("rafi@example.com")
        assertEquals(CallFailure.BLOCKED, CallErrors.of(runCatching { runBlocking { CallsApi.start("blood", id, null, false) } }.exceptionOrNull()!!))
    }
}
