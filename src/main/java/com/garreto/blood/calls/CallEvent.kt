/*
 * Declares the closed set of events the call layer emits: data classes where an event carries
 * values, data objects where it carries none. Because the interface is sealed, a `when` over
 * CallEvent can be exhaustive without an else branch, and adding a case breaks such matches until
 * they handle it.
 */
package com.garreto.blood.calls

/** Events emitted by the call layer. */
sealed interface CallEvent {
    /**
     * The peer is nullable, so Details may carry no peer at all.
     */
    data class Details(val ctx: String, val refId: String, val peer: CallPeer?) : CallEvent

    data object PeerJoined : CallEvent
    data object PeerLeft : CallEvent

    data class PeerInfo(val peer: CallPeer) : CallEvent

    /**
     * Only peerUid has a default, so callers may leave it out.
     */
    data class Ringing(
        val callId: String,
        val video: Boolean,
        val peerName: String,
        val peerPhoto: String,
        val ctx: String,
        val refId: String,
        val peerUid: String = "",
    ) : CallEvent

    data class Dialed(
        val join: CallJoin,
        val ctx: String,
        val refId: String,
        val video: Boolean,
        val peerName: String,
    ) : CallEvent

    data class JoiningAppointment(val appointmentId: String, val peerName: String) : CallEvent

    data class Joined(val join: CallJoin) : CallEvent

    /**
     * Only reason is required, and message may be omitted.
     */
    data class Failed(val reason: EndReason, val message: String = "") : CallEvent

    data object Hangup : CallEvent

    data object Reset : CallEvent

    /**
     * Each device toggle carries its new state, and data-class equality compares that value.
     */
    data class Mic(val on: Boolean) : CallEvent
    data class Camera(val on: Boolean) : CallEvent
    data class FrontCamera(val front: Boolean) : CallEvent
    data class Speaker(val on: Boolean) : CallEvent
    data class AudioRoute(val route: String) : CallEvent
    data class Network(val poor: Boolean) : CallEvent

    data class Server(val state: String) : CallEvent
    data object RoomConnected : CallEvent
    data object Reconnecting : CallEvent
    data object Reconnected : CallEvent

    data object UpgradeSent : CallEvent
    data object UpgradeDeclined : CallEvent
    data object UpgradeDismissed : CallEvent
    data class Upgraded(val camera: Boolean) : CallEvent
    data object Downgraded : CallEvent
    data object UpgradeAsked : CallEvent
    data object AudioFallback : CallEvent
    data object Accepting : CallEvent

    data class RemoteVideo(val on: Boolean) : CallEvent
}
