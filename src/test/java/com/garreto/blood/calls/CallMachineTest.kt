/*
 * Checks the call reducer by folding event sequences through CallMachine.reduce with a fixed
 * clock. Each test builds a state with one run and feeds the next events from that state, so each
 * step's result can be asserted on its own. The last test checks how CallErrors maps server error
 * codes to failures, and which failures offer a phone call instead.
 */
package com.garreto.blood.calls

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the call jobs rest on: the phases a call goes through and how it ends. */
class CallMachineTest {
    private val join = CallJoin("c1", "room", "ws://x", "tok", CallPeer("u2", "Rahim"))
    /**
     * Applies the events from left to right, each to the state the previous one produced. The
     * fixed time of 1000 lets connectedAt be asserted exactly.
     */
    private fun run(vararg events: CallEvent, from: CallState = CallState()) =
        events.fold(from) { s, e -> CallMachine.reduce(s, e, 1_000L) }

    @Test
    fun outgoingCallConnectsOnPeerAndEndsOnHangup() {
        val dialled = run(CallEvent.Dialed(join, "blood", "r1", false, ""))
        assertEquals(CallPhase.OUTGOING, dialled.phase)
        assertEquals("Rahim", dialled.peerName)
        val active = run(CallEvent.PeerJoined, from = dialled)
        assertEquals(CallPhase.ACTIVE, active.phase)
        // connectedAt takes the now argument that run passes, 1000, at the PeerJoined step.
        assertEquals(1_000L, active.connectedAt)
        val ended = run(CallEvent.Hangup, from = active)
        assertEquals(EndReason.HANGUP, ended.endReason)
        // ENDED is sticky until a new call or a reset.
        assertEquals(CallPhase.ENDED, run(CallEvent.PeerJoined, from = ended).phase)
        assertEquals(CallPhase.IDLE, run(CallEvent.Reset, from = ended).phase)
    }

    @Test
    fun serverStatesEndAnUnansweredCallByWhoIsAsking() {
        val dialled = run(CallEvent.Dialed(join, "blood", "r1", false, ""))
        assertEquals(EndReason.DECLINED, run(CallEvent.Server("declined"), from = dialled).endReason)
        // The same "missed" server state ends this dialled call as NO_ANSWER. On the ringing call
        // below it gives MISSED, so the reason follows which side the local state is on.
        assertEquals(EndReason.NO_ANSWER, run(CallEvent.Server("missed"), from = dialled).endReason)
        val ringing = run(CallEvent.Ringing("c1", true, "Rahim", "", "blood", "r1", "u2"))
        assertEquals(EndReason.MISSED, run(CallEvent.Server("missed"), from = ringing).endReason)
        // Answered on another device: this ring stops.
        assertEquals(EndReason.CANCELLED, run(CallEvent.Server("accepted"), from = ringing).endReason)
        // A second ring while this one is live is ignored.
        assertEquals("c1", run(CallEvent.Ringing("c9", false, "X", "", "blood", "r2", "u3"), from = ringing).callId)
    }

    @Test
    fun appointmentWaitsForThePeerInsteadOfEnding() {
        // For an appointment, RoomConnected leads to WAITING. PeerLeft later returns there, with
        // no end reason set.
        val joining = run(CallEvent.JoiningAppointment("a1", "Dr. Karim"), CallEvent.RoomConnected)
        assertEquals(CallPhase.WAITING, joining.phase)
        val active = run(CallEvent.PeerJoined, from = joining)
        assertEquals(CallPhase.ACTIVE, active.phase)
        val left = run(CallEvent.PeerLeft, from = active)
        assertEquals(CallPhase.WAITING, left.phase)
        assertNull(left.endReason)
    }

    @Test
    fun videoUpgradeIsAskedOnlyOnAConnectedAudioCall() {
        val dialled = run(CallEvent.Dialed(join, "blood", "r1", false, ""))
        // Asked before PeerJoined, the upgrade is not recorded; after PeerJoined, upgradeAsked
        // becomes true.
        assertFalse(run(CallEvent.UpgradeAsked, from = dialled).upgradeAsked)
        val asked = run(CallEvent.PeerJoined, CallEvent.UpgradeAsked, from = dialled)
        assertEquals(true, asked.upgradeAsked)
        // Upgraded(true) turns video on and clears the pending ask.
        val upgraded = run(CallEvent.Upgraded(true), from = asked)
        assertEquals(true, upgraded.video)
        assertFalse(upgraded.upgradeAsked)
        assertEquals(false, run(CallEvent.Downgraded, from = upgraded).camOn)
    }

    @Test
    fun failuresOfferThePhoneOnlyWhereCallingItCanHelp() {
        // Server error codes are strings here, and classify turns each into a CallFailure value.
        assertEquals(CallFailure.BUSY, CallErrors.classify("call_busy"))
        assertEquals(CallFailure.UNAVAILABLE, CallErrors.classify("calls_disabled"))
        assertEquals(true, CallErrors.offersPhone(CallFailure.OFF))
        assertFalse(CallErrors.offersPhone(CallFailure.BLOCKED))
    }
}
