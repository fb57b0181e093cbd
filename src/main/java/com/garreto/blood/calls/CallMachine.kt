package com.garreto.blood.calls

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

import java.util.Locale

/**
 * The call state machine: a pure reducer from the current [CallState] and a [CallEvent]
 * to the next state. No Android, no I/O, so the whole lifecycle is testable as plain code.
 */
object CallMachine {

    const val PEER_GRACE_MS = 12_000L

    const val PING_MS = 30_000L

    const val POOR_FALLBACK_MS = 8_000L

    /** Pure: the line shown for how the call ended. */
    fun endText(s: CallState): String = when (s.endReason) {
        EndReason.DECLINED -> tr("They declined the call", "\u0989\u09a8\u09bf \u0995\u09b2 \u09a7\u09b0\u09c7\u09a8\u09a8\u09bf (\u0995\u09c7\u099f\u09c7 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8)")
        EndReason.NO_ANSWER -> tr("No answer", "কেউ ধরেননি")
        EndReason.MISSED -> tr("Missed call", "মিসড কল")
        EndReason.CANCELLED -> tr("The call ended", "\u0995\u09b2 \u09b6\u09c7\u09b7 \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
        // These reasons show the server's message when one was given, and the generic line when it
        // is blank.
        EndReason.BUSY, EndReason.OFF, EndReason.NOT_ALLOWED, EndReason.UNAVAILABLE, EndReason.FAILED,
        EndReason.BLOCKED ->
            s.endMessage.ifBlank { tr("The call couldn't connect", "\u0995\u09b2 \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u09af\u09bc\u09a8\u09bf") }
        else -> tr("Call ended", "কল শেষ")
    }

    /** Pure: the first word of a name, for short button and notice labels. */
    fun firstName(name: String): String = name.trim().split(Regex("\\s+")).firstOrNull().orEmpty()

    /** Pure: "00:42" / "1:02:07" from a duration in seconds, with localized digits. */
    fun duration(totalSeconds: Long): String {
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        // Locale.US keeps ASCII digits here so that num() localizes them in one place. For
        // example, 3727 s gives h=1, m=2, s=7, which is "1:02:07", and 42 s gives "00:42".
        val clock = if (h > 0) "%d:%02d:%02d".format(Locale.US, h, m, s) else "%02d:%02d".format(Locale.US, m, s)
        return num(clock)
    }

    /** Pure: the next state for event [e] applied to [s] at time [now]. */
    fun reduce(s: CallState, e: CallEvent, now: Long): CallState {
        // ENDED is sticky — only a fresh call start revives it.
        if (s.phase == CallPhase.ENDED && e !is CallEvent.Dialed && e !is CallEvent.Ringing &&
            e !is CallEvent.JoiningAppointment && e !is CallEvent.Reset) return s

        // With no else branch, this when must cover every CallEvent, so a new event needs its own
        // case here.
        return when (e) {
            is CallEvent.Dialed -> CallState(
                phase = CallPhase.OUTGOING, callId = e.join.callId,
                video = e.video, outgoing = true,
                ctx = e.ctx, refId = e.refId,
                peerName = e.join.peer?.name?.ifBlank { null } ?: e.peerName,
                peerPhoto = e.join.peer?.photoThumb.orEmpty(),
                peerUid = e.join.peer?.uid.orEmpty(),
                peerVia = e.join.peer?.via.orEmpty(),
                camOn = e.video, // a video call starts with camera and speaker on
                speakerOn = e.video,
            )

            is CallEvent.Ringing -> {
                // A ring for another call while one is open is ignored.
                if (s.live && s.callId != e.callId) s
                else CallState(
                    phase = CallPhase.INCOMING, callId = e.callId, video = e.video,
                    ctx = e.ctx, refId = e.refId,
                    peerName = e.peerName, peerPhoto = e.peerPhoto, peerUid = e.peerUid,
                    camOn = e.video, speakerOn = e.video,
                )
            }

            is CallEvent.JoiningAppointment -> CallState(
                phase = CallPhase.CONNECTING, video = true,
                ctx = "appointment", refId = e.appointmentId, appointmentId = e.appointmentId,
                peerName = e.peerName,
                camOn = true, speakerOn = true,
            )

            CallEvent.Accepting -> when (s.phase) {
                // Only a ringing call can be accepted. A repeat or late Accepting is a no-op.
                CallPhase.INCOMING -> s.copy(phase = CallPhase.CONNECTING)
                else -> s
            }

            is CallEvent.Joined -> s.copy(
                callId = e.join.callId.ifBlank { s.callId },
                peerName = s.peerName.ifBlank { e.join.peer?.name.orEmpty() },
                peerPhoto = s.peerPhoto.ifBlank { e.join.peer?.photoThumb.orEmpty() },
                peerUid = s.peerUid.ifBlank { e.join.peer?.uid.orEmpty() },
                peerVia = s.peerVia.ifBlank { e.join.peer?.via.orEmpty() },
            )

            // Outside a CONNECTING appointment or RECONNECTING, the room being up changes nothing.
            // A 1:1 call becomes ACTIVE only on PeerJoined.
            CallEvent.RoomConnected -> when {
                // An appointment room is up but the peer isn't there yet: wait for them.
                s.phase == CallPhase.CONNECTING && s.isAppointment && !s.peerPresent -> s.copy(phase = CallPhase.WAITING)

                // Resumed — back to whatever the room says we are. connectedAt is kept so the
                // call timer keeps counting.
                s.phase == CallPhase.RECONNECTING -> s.copy(
                    phase = when {
                        s.peerPresent -> CallPhase.ACTIVE
                        s.isAppointment -> CallPhase.WAITING
                        // Order matters. A present peer wins, then an appointment waits, and only
                        // an outgoing call that never connected goes back to OUTGOING. One that
                        // had connected resumes as CONNECTING.
                        s.connectedAt == null && s.outgoing -> CallPhase.OUTGOING
                        else -> CallPhase.CONNECTING
                    },
                )
                else -> s
            }

            // connectedAt is set only on the first join, so a rejoin after a drop keeps the
            // original timer start. INCOMING ignores PeerJoined until the call is accepted.
            CallEvent.PeerJoined -> when (s.phase) {
                CallPhase.OUTGOING, CallPhase.CONNECTING, CallPhase.WAITING,
                CallPhase.RECONNECTING, CallPhase.ACTIVE ->
                    s.copy(phase = CallPhase.ACTIVE, peerPresent = true, connectedAt = s.connectedAt ?: now)
                else -> s
            }

            // The appointment case is checked before connectedAt, so an appointment never ends on
            // PeerLeft, even after it has connected.
            CallEvent.PeerLeft -> when {
                !s.live -> s
                // An appointment waits again for the peer to come back.
                s.isAppointment -> s.copy(phase = CallPhase.WAITING, peerPresent = false, remoteVideoOn = false)
                // A connected 1:1 ends when the peer leaves.
                s.connectedAt != null -> ended(s, EndReason.REMOTE_ENDED)
                // Never connected: just mark the peer absent.
                else -> s.copy(peerPresent = false)
            }

            // INCOMING has no room to lose, so it never enters RECONNECTING. ENDED is already
            // filtered out above.
            CallEvent.Reconnecting -> when (s.phase) {
                CallPhase.ACTIVE, CallPhase.WAITING, CallPhase.OUTGOING, CallPhase.CONNECTING ->
                    s.copy(phase = CallPhase.RECONNECTING)
                else -> s
            }

            // Delegating to RoomConnected keeps one set of resume rules. The delegated call meets
            // the RECONNECTING branch and returns a non-RECONNECTING phase, so it never recurses
            // again.
            CallEvent.Reconnected ->
                if (s.phase == CallPhase.RECONNECTING) reduce(s, CallEvent.RoomConnected, now) else s

            is CallEvent.Server -> when (e.state) {
                // Accepted while still ringing here: answered elsewhere, so this ring ends.
                "accepted" -> if (s.phase == CallPhase.INCOMING) ended(s, EndReason.CANCELLED) else s
                "ended" -> if (!s.isAppointment) ended(s, EndReason.REMOTE_ENDED) else s
                "declined" -> if (s.outgoing && s.connectedAt == null) ended(s, EndReason.DECLINED) else s
                "cancelled" -> if (!s.outgoing && s.connectedAt == null && s.phase in setOf(CallPhase.INCOMING, CallPhase.CONNECTING))
                    // The caller's cancel ends only a ring or a connect in progress on the callee
                    // side. Once connected, it is ignored.
                    ended(s, EndReason.CANCELLED) else s
                "missed" -> if (s.connectedAt == null) {
                    // The same server state reads as "no answer" to the caller and "missed" to the
                    // callee.
                    if (s.outgoing) ended(s, EndReason.NO_ANSWER) else ended(s, EndReason.MISSED)
                } else s
                else -> s
            }

            is CallEvent.Failed -> ended(s, e.reason, e.message)

            CallEvent.Hangup -> if (s.live) ended(s, EndReason.HANGUP) else s

            is CallEvent.Mic -> s.copy(micOn = e.on)
            is CallEvent.Camera -> s.copy(
                camOn = e.on,
                // Turning the camera on clears the audio-only fallback.
                audioFallback = if (e.on) false else s.audioFallback,
            )
            is CallEvent.Speaker -> s.copy(speakerOn = e.on)
            is CallEvent.FrontCamera -> s.copy(frontCamera = e.front)
            is CallEvent.RemoteVideo -> s.copy(remoteVideoOn = e.on)
            is CallEvent.Network -> s.copy(poorNetwork = e.poor)
            // video stays true, so a later Camera(on = true) clears this fallback.
            CallEvent.AudioFallback -> s.copy(camOn = false, audioFallback = true)
            is CallEvent.AudioRoute -> s.copy(audioRoute = e.route)

            // The upgrade dialogue: our camera request to the peer, or theirs to us.
            CallEvent.UpgradeSent -> if (s.live && !s.video) s.copy(upgradePending = true, upgradeDeclined = false) else s
            // Unlike UpgradeSent, a peer's request is accepted only after the call has connected.
            CallEvent.UpgradeAsked -> if (s.live && !s.video && s.connectedAt != null)
                s.copy(upgradeAsked = true) else s
            // Declined: our request is dropped; the decline is flagged only if one was pending.
            CallEvent.UpgradeDeclined -> s.copy(upgradePending = false, upgradeDeclined = s.upgradePending)
            // Dismissing clears both the incoming request and the declined notice.
            CallEvent.UpgradeDismissed -> s.copy(upgradeAsked = false, upgradeDeclined = false)
            is CallEvent.Upgraded -> if (s.live) s.copy(
                video = true, camOn = e.camera, speakerOn = true,
                upgradePending = false, upgradeAsked = false, upgradeDeclined = false, audioFallback = false,
            ) else s
            is CallEvent.Downgraded -> if (s.live && s.video) s.copy(
                video = false, camOn = false, speakerOn = false, remoteVideoOn = false,
            ) else s

            // Late call details: fill in context and peer profile.
            is CallEvent.Details -> s.copy(
                ctx = s.ctx.ifBlank { e.ctx },
                refId = s.refId.ifBlank { e.refId },
                peerName = e.peer?.name?.ifBlank { null } ?: s.peerName,
                peerPhoto = e.peer?.photoThumb?.ifBlank { null } ?: s.peerPhoto,
                peerUid = s.peerUid.ifBlank { e.peer?.uid.orEmpty() },
                peerVia = e.peer?.via?.ifBlank { null } ?: s.peerVia,
            )

            // Peer profile info: only fills fields that are still blank.
            is CallEvent.PeerInfo -> s.copy(
                peerName = s.peerName.ifBlank { e.peer.name },
                peerPhoto = s.peerPhoto.ifBlank { e.peer.photoThumb },
                peerUid = s.peerUid.ifBlank { e.peer.uid },
                peerVia = s.peerVia.ifBlank { e.peer.via },
            )

            // Reset passes the ENDED guard and returns all defaults.
            CallEvent.Reset -> CallState()
        }
    }

    /**
     * Only the phase, reason, message, presence and network flags change. callId, peer fields and
     * media flags stay for the end screen. The message defaults to empty, so endText falls back to
     * its generic line.
     */
    private fun ended(s: CallState, reason: EndReason, message: String = "") =
        s.copy(
            phase = CallPhase.ENDED, endReason = reason, endMessage = message,
            peerPresent = false, poorNetwork = false,
        )
}
