/*
 * Runs a single call from ringing to end. Public entry points such as ringing, dialling,
 * accepting, declining, hanging up, joining an appointment and video upgrades become CallEvents,
 * and dispatch reduces them through CallMachine. When the state actually changes, dispatch runs
 * onTransition, which drives the call service, notifications, status polling, keep-alive pings and
 * cleanup. Media lives in one LiveKit Room at a time: connect releases the previous room, collects
 * the new room's events into onRoomEvent, and async steps compare room identity so that results
 * from a released room are dropped. A dropped connection goes through rejoin, which fetches a
 * fresh token with freshJoin and reconnects up to three times.
 */
package com.garreto.blood.calls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.garreto.blood.core.Features
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.listings.RatePrompts
import com.twilio.audioswitch.AudioDevice

import io.livekit.android.LiveKit
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.room.Room
import io.livekit.android.room.participant.ConnectionQuality
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoPreset169
import io.livekit.android.room.track.VideoTrack

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The one object the whole UI listens to. Holds [CallState], feeds events through [CallMachine],
 * and owns the LiveKit room.
 *
 * Audio routing: Bluetooth and wired headsets always come first. A video call then prefers the
 * speakerphone over the earpiece; an audio call prefers the earpiece.
 */
object CallManager {
    private const val TAG = "LifoloCall"

    /**
     * Inside this object only dispatch writes this, so every change here passes through
     * CallMachine and onTransition.
     */
    internal val _state = MutableStateFlow(CallState())
    val state: StateFlow<CallState> = _state

    /** The remote camera feed, kept out of [CallState] so transitions do not copy a live track. */
    val remoteVideo = MutableStateFlow<VideoTrack?>(null)

    /** Our own camera feed for the self-view. */
    val localVideo = MutableStateFlow<VideoTrack?>(null)

    /** The last failure of a video upgrade request, for the UI to show. */
    val upgradeError = MutableStateFlow<String?>(null)

    /**
     * The room currently owned, or null after releaseRoom. Async code compares it by identity
     * (===) to tell whether its own room has been replaced meanwhile.
     */
    internal var room: Room? = null
    /** The room that finished connecting; a disconnect from it triggers [rejoin]. */
    internal var connectedRoom: Room? = null
    /**
     * The current room's audio handler, cleared by releaseRoom; setSpeaker does nothing while it
     * is null.
     */
    private var audio: AudioSwitchHandler? = null
    /**
     * Stamped with now() by onTransition whenever a transition lands in the INCOMING or OUTGOING
     * phase.
     */
    internal var ringingSince = 0L
    /**
     * Counts rejoin attempts and doubles as the attempt token in rejoin. Only cleanup resets it,
     * so separate drops within one call add up toward the limit of three.
     */
    internal var rejoinTries = 0
    /**
     * When the local connection quality first turned POOR or LOST. It is cleared when quality
     * recovers, when the camera is switched on, or when the room is released.
     */
    internal var poorSince: Long? = null

    /**
     * The application context, taken on the first [init] call and used for permission checks,
     * notifications and the call service.
     */
    private var app: Context? = null

    /**
     * Each job slot holds at most one running coroutine, because its starter cancels the previous
     * one first. This slot is for status polling while the call rings.
     */
    private var pollJob: Job? = null
    /**
     * Refreshes the self-view once a second; releaseRoom cancels it.
     */
    private var tickJob: Job? = null
    /**
     * Collects the current room's events; releaseRoom cancels it.
     */
    private var roomJob: Job? = null
    /**
     * The keep-alive loop started by startPing.
     */
    private var pingJob: Job? = null
    /**
     * Waits for the server after the last peer left, and is cancelled if a peer comes back.
     */
    private var peerGoneJob: Job? = null
    /**
     * SupervisorJob keeps one failing child from cancelling the others. Main.immediate runs
     * launches made from the main thread without re-posting them, so these fields are touched from
     * the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Give us the application context. Idempotent: the first one sticks.
     */
    fun init(context: Context) {
        // Only the first context is kept, and as its application context, so later calls with an
        // activity change nothing.
        if (app == null) app = context.applicationContext
    }

    /** Our own room. Null outside a LiveKit call. */
    fun currentRoom(): Room? = room

    /**
     * An incoming call rang. Returns whether it is (or already was) the live call.
     */
    fun onIncoming(
        context: Context, callId: String, video: Boolean, peerName: String,
        peerPhoto: String, ctx: String, refId: String, peerUid: String = "",
    ): Boolean {
        init(context)
        val now = _state.value
        // The same call ringing twice returns whether it is live and dispatches nothing again.
        if (now.callId == callId) return now.live
        // A different live call wins: the new ring is refused and the state is left untouched.
        if (now.live) return false
        dispatch(CallEvent.Ringing(callId, video, peerName, peerPhoto, ctx, refId, peerUid))
        // Refresh the feature flags, which decide what calls may ring.
        Features.ensureInit(context)
        Features.refreshSoon()
        // Check the call is still ringing on the server.
        scope.launch {
            try {
                // Checks the server status right after ringing, so a call cancelled before the
                // ring arrived ends at once. onServerState drops the answer if the call id has
                // changed meanwhile.
                onServerState(callId, CallsApi.status(callId).state)
            } catch (t: Throwable) {
                // Real coroutine cancellation is rethrown so the job stops. A timeout, which is
                // also a CancellationException, is treated as an ordinary failure and swallowed;
                // the same pattern recurs throughout.
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
        return true
    }

    /**
     * A call was placed. The token came with it, so the room is connected directly.
     */
    fun startOutgoing(
        context: Context, join: CallJoin, ctx: String, refId: String,
        video: Boolean, peerName: String,
    ) {
        init(context)
        // The earlier call is cancelled or ended on the server through hangup before the Dialed
        // event replaces it in state.
        if (_state.value.live) hangup()
        dispatch(CallEvent.Dialed(join, ctx, refId, video, peerName))
        // The join already carries the URL and token, so no accept round trip is needed.
        connect(join, video)
    }

    /** The other party was asked for video. */
    fun onUpgradeAsked(callId: String) {
        // Events for a call that is no longer current are ignored.
        if (_state.value.callId == callId) dispatch(CallEvent.UpgradeAsked)
    }

    /** The call became a video call; reconnect with video. */
    fun onUpgraded(callId: String) {
        val now = _state.value
        // Only a live audio call with the same id upgrades; a repeat for a call that is already
        // video does nothing.
        if (now.callId != callId || !now.live || now.video) return
        scope.launch {
            try {
                // When the status has no join, nothing happens and the call stays audio.
                CallsApi.status(callId).join(callId)?.let { applyUpgrade(it, true) }
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
    }

    /** They said no. */
    fun onUpgradeDeclined(callId: String) {
        if (_state.value.callId == callId) dispatch(CallEvent.UpgradeDeclined)
    }

    /**
     * Ask the other party whether the call may switch to video. Only for a connected audio call
     * with no request pending.
     */
    fun requestUpgrade() {
        val now = _state.value
        // connectedAt is null until media has connected, so a call still ringing cannot ask for
        // video.
        if (!now.live || now.video || now.upgradePending || now.connectedAt == null) return
        scope.launch {
            try {
                // Works from the snapshot taken above, not from the state as it is when the
                // coroutine runs.
                upgradeRequest(now)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                // A failed request is reported through upgradeError and leaves the call running.
                upgradeError.value = CallErrors.message(CallErrors.of(t))
            }
        }
    }

    /** Answer Accept or Decline on the upgrade sheet. */
    fun answerUpgrade(accepted: Boolean, video: Boolean) {
        val now = _state.value
        // The sheet is dismissed even when the call is over, so a stale sheet still clears.
        dispatch(CallEvent.UpgradeDismissed)
        if (!now.live) return
        scope.launch {
            try {
                // Overload resolution picks the three-argument answerUpgrade, not this
                // two-argument method.
                answerUpgrade(accepted, now, video)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                upgradeError.value = CallErrors.message(CallErrors.of(t))
            }
        }
    }

    /** Hide the upgrade note. */
    fun dismissUpgradeNote() {
        dispatch(CallEvent.UpgradeDismissed)
    }

    /** Turn our own camera on or off. */
    fun setCamera(on: Boolean) {
        // The room is read before dispatch. The state records the choice even without a room, and
        // connect reads camOn when it next connects.
        val current = room
        dispatch(CallEvent.Camera(on))
        // Switching the camera on clears the poor-network timer.
        if (on) poorSince = null
        if (current != null) scope.launch {
            current.localParticipant.setCameraEnabled(on)
            // The self-view is refreshed after the camera toggle so it shows the new track, or
            // null once the camera is off.
            refreshLocalVideo(current)
        }
    }

    // --- Controls ---------------------------------------------------------

    fun setMic(on: Boolean) {
        // As with the camera, the choice is stored in state even without a room, and connect
        // honours micOn on every later connect.
        val current = room
        dispatch(CallEvent.Mic(on))
        if (current != null) scope.launch { current.localParticipant.setMicrophoneEnabled(on) }
    }

    /**
     * With speaker on, the speakerphone is chosen. With it off, the route falls back to Bluetooth,
     * then wired, then earpiece, matching the headset-first order. Without a handler the method
     * returns before dispatch, so the state is unchanged.
     */
    fun setSpeaker(on: Boolean) {
        val handler = audio ?: return
        val auto = handler.availableAudioDevices
        val preferred = when {
            on -> auto.firstOrNull { it is AudioDevice.Speakerphone }
            else -> auto.firstOrNull { it is AudioDevice.BluetoothHeadset }
                ?: auto.firstOrNull { it is AudioDevice.WiredHeadset }
                ?: auto.firstOrNull { it is AudioDevice.Earpiece }
        }
        // If no matching device is available, the route stays as it is, yet the Speaker state is
        // still dispatched below.
        preferred?.let { handler.selectDevice(it) }
        dispatch(CallEvent.Speaker(on))
    }

    fun switchCamera() {
        // Without a local camera track, for example with the camera off, there is nothing to
        // switch.
        val track = localVideo.value as? LocalVideoTrack ?: return
        val nowFront = !_state.value.frontCamera
        val switched = try {
            // [nowFront] is the position we ask for, not the one we had.
            track.switchCamera(position = if (nowFront) CameraPosition.FRONT else CameraPosition.BACK)
            true
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            false
        }
        // The state flips only when the switch did not throw, so frontCamera keeps following the
        // real camera.
        if (switched) dispatch(CallEvent.FrontCamera(nowFront))
    }

    // --- Lifecycle --------------------------------------------------------

    fun accept(wantVideo: Boolean, cameraOn: Boolean) {
        val now = _state.value
        // Only a ringing call can be accepted; repeat taps are ignored once the phase leaves
        // INCOMING.
        if (now.phase != CallPhase.INCOMING) return
        val callId = now.callId
        // Video only when both the user and the call want it.
        val video = wantVideo && now.video
        dispatch(CallEvent.Accepting)
        if (!video) dispatch(CallEvent.Downgraded)
        if (!cameraOn || !video) {
            // The state is re-read here because the events above may already have changed camOn.
            if (_state.value.camOn) dispatch(CallEvent.Camera(false))
        }
        scope.launch {
            try {
                // A failed accept ends the call locally without a server cancel (cancelOnServer
                // false).
                connect(CallsApi.accept(callId, video), video)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                fail(t, false)
            }
        }
    }

    fun decline() {
        val now = _state.value
        if (now.phase != CallPhase.INCOMING) return
        val callId = now.callId
        // Hangup is dispatched before the server is told, so the ringing screen leaves at once; a
        // failed decline request is ignored.
        dispatch(CallEvent.Hangup)
        scope.launch {
            try {
                CallsApi.decline(callId)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
    }

    /** The server reported a new state for the current call. */
    fun onServerState(callId: String, state: String) {
        // Server states for a call that is no longer current are dropped.
        if (_state.value.callId == callId) dispatch(CallEvent.Server(state))
    }

    /**
     * Start joining an appointment call by its id. `peerName` only dresses the pre-connect screen.
     */
    fun joinAppointment(context: Context, appointmentId: String, video: Boolean, peerName: String = "") {
        init(context)
        val now = _state.value
        // Joining the appointment that is already live does nothing; any other live call is hung
        // up first.
        if (now.live && now.appointmentId == appointmentId) return
        if (now.live) hangup()
        dispatch(CallEvent.JoiningAppointment(appointmentId, peerName))
        // For an audio join the camera is forced off; for video the user's camOn choice stands.
        if (!video) dispatch(CallEvent.Camera(false))
        scope.launch {
            try {
                connect(CallsApi.apptJoin(appointmentId), video)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                // A failed token fetch ends the call locally without a server cancel.
                fail(t, false)
            }
        }
    }

    fun hangup() {
        val now = _state.value
        if (!now.live) return
        val callId = now.callId
        // Hanging up a call that is still ringing in means declining it.
        if (now.phase == CallPhase.INCOMING) {
            decline()
            return
        }
        // Appointments are not ended from here. A free call that was never answered is
        // cancelled so the ring stops; an answered one is left.
        if (!now.isAppointment) {
            // Example: an outgoing free call hung up before connectedAt is set is cancelled so the
            // ring stops; one that connected, or an incoming one after accept, is ended.
            if (now.outgoing && now.connectedAt == null) {
                scope.launch {
                    try {
                        CallsApi.cancel(callId)
                    } catch (t: Throwable) {
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                    }
                }
            } else {
                scope.launch {
                    try {
                        CallsApi.end(callId)
                    } catch (t: Throwable) {
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                    }
                }
            }
        }
        // The local state changes right away; the server requests above finish in the background.
        dispatch(CallEvent.Hangup)
    }

    fun reset() {
        // Only an ended call can be reset to the idle state.
        if (_state.value.phase == CallPhase.ENDED) dispatch(CallEvent.Reset)
    }

    // --- Internals --------------------------------------------------------

    internal fun now(): Long = System.currentTimeMillis()

    internal fun has(permission: String): Boolean {
        // Before init there is no context, so every permission reads as missing.
        val context = app ?: return false
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The lock keeps one event's reduce, write and transition from interleaving with another's. It
     * is reentrant, so work reached from onTransition on the same thread can dispatch again.
     */
    @Synchronized
    internal fun dispatch(event: CallEvent) {
        val before = _state.value
        val after = CallMachine.reduce(before, event, now())
        // An event that leaves the state equal (by CallState's equals) has no side effects, so
        // repeated events do not restart polling or the service.
        if (after == before) return
        _state.value = after
        onTransition(before, after)
    }

    internal fun applyUpgrade(join: CallJoin, video: Boolean) {
        // The state is marked video before connecting, so setupAudio and refreshRemoteVideo
        // already see a video call.
        dispatch(CallEvent.Upgraded(video))
        connect(join, video, true)
    }

    /** The server dropped video from an accepted call: turn the camera off and reconnect as audio. */
    internal fun applyVideoFlag(status: CallStatus) {
        val now = _state.value
        // Applies only to a free call the server reports as accepted but no longer video while the
        // local state still shows video.
        if (status.state == "accepted" && now.video && !status.video && !now.isAppointment) {
            dispatch(CallEvent.Downgraded)
            val current = room
            if (current != null) scope.launch { current.localParticipant.setCameraEnabled(false) }
            remoteVideo.value = null
            // Reconnects as audio with the reconnect flag set, so success dispatches Reconnected
            // and failure goes through rejoin.
            status.join(now.callId)?.let { connect(it, false, true) }
        }
    }

    /** Ends the call with a reason and message derived from [t]. */
    internal fun fail(t: Throwable, cancelOnServer: Boolean) {
        val failure = CallErrors.of(t)
        // Known failures map to their own end reason; every other failure becomes FAILED.
        val reason = when (failure) {
            CallFailure.BUSY -> EndReason.BUSY
            CallFailure.OFF -> EndReason.OFF
            CallFailure.NOT_ALLOWED -> EndReason.NOT_ALLOWED
            CallFailure.BLOCKED -> EndReason.BLOCKED
            CallFailure.UNAVAILABLE -> EndReason.UNAVAILABLE
            else -> EndReason.FAILED
        }
        val before = _state.value
        // A blank ctx or refId is passed as null.
        CallAvailability.onFailure(
            failure,
            before.ctx.takeIf { it.isNotBlank() },
            before.refId.takeIf { it.isNotBlank() },
        )
        val message = when (failure) {
            // These may carry the server's own wording.
            CallFailure.OTHER, CallFailure.OFF, CallFailure.BLOCKED ->
                CallErrors.message(failure, userText(t, CallErrors.message(failure)))
            else -> CallErrors.message(failure)
        }
        // Only the first connect failing passes true here, so a call whose room never connected
        // stops ringing on the server.
        if (cancelOnServer && before.callId.isNotBlank()) {
            scope.launch {
                try {
                    CallsApi.cancel(before.callId)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
        dispatch(CallEvent.Failed(reason, message))
    }

    /**
     * A new token for [state]'s call, or null when the server says the call is over.
     */
    internal suspend fun freshJoin(state: CallState): CallJoin? {
        // For appointments a fresh token is fetched with no check of whether the call is over.
        if (state.isAppointment) return CallsApi.apptJoin(state.appointmentId)
        val status = CallsApi.status(state.callId)
        // A terminal server state is replayed into the machine so the call ends locally, and null
        // tells the caller not to reconnect.
        if (status.state in setOf("ended", "cancelled", "declined", "missed")) {
            dispatch(CallEvent.Server(status.state))
            return null
        }
        // The status may also lack a join, which returns null as well.
        return status.join(state.callId)
    }

    /** Creates a fresh room and connects it. [reconnect] marks a rejoin of a call already up. */
    internal fun connect(join: CallJoin, video: Boolean, reconnect: Boolean = false) {
        // Before init nothing is connected and no state changes.
        val context = app ?: return
        // Releasing first keeps a single room owned at a time and makes any older room's pending
        // work see itself replaced.
        releaseRoom()
        val created = try {
            // 16:9 at 540p is used both for capture and for the publishing encoding.
            val preset = VideoPreset169.H540
            LiveKit.create(
                context,
                options = RoomOptions(
                    adaptiveStream = true,
                    dynacast = true,
                    videoTrackCaptureDefaults = LocalVideoTrackOptions(
                        position = CameraPosition.FRONT,
                        captureParams = preset.capture,
                    ),
                    videoTrackPublishDefaults = VideoTrackPublishDefaults(videoEncoding = preset.encoding),
                ),
            )
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Log.w(TAG, "room create failed", t)
            // A room that cannot be created ends the call locally, without a server cancel.
            dispatch(
                CallEvent.Failed(
                    EndReason.FAILED,
                    tr("The call couldn't connect", "\u0995\u09b2 \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u09af\u09bc\u09a8\u09bf"),
                )
            )
            return
        }
        room = created
        // The speakerphone is preferred if either the current state or this connect is video.
        setupAudio(created, _state.value.video || video)
        // Events are collected before connect starts, so events raised while connecting reach
        // onRoomEvent.
        roomJob = scope.launch { created.events.collect { onRoomEvent(created, it) } }
        scope.launch {
            try {
                created.connect(join.url, join.token)
                // A room that was let go of while connecting is left alone.
                if (room !== created) return@launch
                // Set only after a successful connect, so a Disconnected event during connecting
                // never starts a rejoin.
                connectedRoom = created
                val now = _state.value
                // The mic needs the permission and the user not to have muted it. The camera also
                // needs a video call with the camera switched on.
                if (now.micOn && has(Manifest.permission.RECORD_AUDIO)) created.localParticipant.setMicrophoneEnabled(true)
                if (video && now.camOn && has(Manifest.permission.CAMERA)) {
                    created.localParticipant.setCameraEnabled(true)
                }
                // Enabling the mic and camera suspends, so the room may have been replaced
                // meanwhile; it is checked again.
                if (room !== created) return@launch
                refreshLocalVideo(created)
                refreshRemoteVideo(created)
                // A peer already in the room when the connect finished is reported here.
                if (created.remoteParticipants.isNotEmpty()) dispatch(CallEvent.PeerJoined)
                if (reconnect) dispatch(CallEvent.Reconnected)
                // The self-view ticker restarts with every successful connect.
                startTicker()
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                // Errors from a room already replaced are ignored.
                if (room !== created) return@launch
                // A failed reconnect counts as another rejoin try, while a failed first connect
                // ends the call and cancels it on the server.
                if (reconnect) rejoin() else fail(t, true)
            }
        }
    }

    internal suspend fun onRoomEvent(room: Room, event: RoomEvent) {
        // Events from a room we already let go of are ignored.
        if (this.room !== room) return
        when (event) {
            is RoomEvent.ParticipantConnected -> {
                // A peer coming back cancels a pending check for whether the call has ended.
                peerGoneJob?.cancel()
                dispatch(CallEvent.PeerJoined)
                refreshRemoteVideo(room)
            }
            is RoomEvent.ParticipantDisconnected -> {
                // Only the last remote participant leaving matters; the remote view is cleared at
                // once.
                if (room.remoteParticipants.isEmpty()) {
                    remoteVideo.value = null
                    dispatch(CallEvent.RemoteVideo(false))
                    val now = _state.value
                    // Free calls that had connected wait for the server. Appointments and calls
                    // never connected treat the peer as gone immediately.
                    if (!now.isAppointment && now.connectedAt != null) {
                        peerGoneJob?.cancel()
                        // The peer may only be reconnecting; ask the server before ending.
                        peerGoneJob = scope.launch {
                            val join = try {
                                freshJoin(now)
                            } catch (t: Throwable) {
                                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                null
                            }
                            // Example: the server reports the call over, or the check throws, so
                            // join is null; PeerLeft follows only if nobody has rejoined by then.
                            // A non-null join means the call is still open, so nothing is done.
                            if (join == null && room.remoteParticipants.isEmpty()) dispatch(CallEvent.PeerLeft)
                        }
                    } else {
                        dispatch(CallEvent.PeerLeft)
                    }
                }
            }
            is RoomEvent.TrackSubscribed -> if (event.track is VideoTrack) refreshRemoteVideo(room)
            is RoomEvent.TrackUnsubscribed -> if (event.track is VideoTrack) refreshRemoteVideo(room)
            is RoomEvent.TrackMuted -> if (event.participant !is LocalParticipant) refreshRemoteVideo(room)
            is RoomEvent.TrackUnmuted -> if (event.participant !is LocalParticipant) refreshRemoteVideo(room)
            is RoomEvent.Reconnecting -> dispatch(CallEvent.Reconnecting)
            is RoomEvent.Reconnected -> dispatch(CallEvent.Reconnected)
            is RoomEvent.Disconnected -> {
                // Only the room that finished connecting triggers a rejoin. Clearing connectedRoom
                // first keeps a second Disconnected from starting another one.
                if (_state.value.live && connectedRoom === room) {
                    connectedRoom = null
                    rejoin()
                }
            }
            is RoomEvent.ConnectionQualityChanged -> {
                if (event.participant is LocalParticipant) {
                    // LOST counts as poor, the same as POOR.
                    val poor = event.quality == ConnectionQuality.POOR || event.quality == ConnectionQuality.LOST
                    if (poor) {
                        // The earliest moment of a poor stretch is kept; later poor reports do not
                        // move it.
                        if (poorSince == null) poorSince = now()
                    } else {
                        poorSince = null
                    }
                    // Sent on every local quality change; dispatch drops it when the state is
                    // unchanged.
                    dispatch(CallEvent.Network(poor))
                }
            }
            else -> Unit
        }
    }

    private fun onTransition(before: CallState, after: CallState) {
        // Without a context no side effects run, although the state has already changed.
        val context = app ?: return
        if (after.phase != before.phase) {
            Log.i(TAG, "call ${after.callId}: ${before.phase} -> ${after.phase} ${after.endReason ?: ""}")
        }
        // Reset on every transition into a ringing phase, not only on entering it.
        if (after.phase == CallPhase.INCOMING || after.phase == CallPhase.OUTGOING) ringingSince = now()
        // The service is synced on every transition while media is in use and stopped once when
        // media use ends.
        if (after.usesMedia) {
            CallService.sync(context)
        } else if (before.usesMedia) {
            CallService.stop(context)
        }
        // The incoming notification is removed as soon as the call leaves INCOMING, whether
        // answered, declined or ended.
        if (before.phase == CallPhase.INCOMING && after.phase != CallPhase.INCOMING) {
            CallNotifications.cancelIncoming(context)
        }
        // Cleanup and the rating prompt run once, on entry to ENDED.
        if (after.phase == CallPhase.ENDED && before.phase != CallPhase.ENDED) {
            cleanup()
            RatePrompts.callEnded(after, now())
        }
        // Polling and pinging are re-evaluated on each phase change; each decides on its own
        // whether to run.
        if (after.phase != before.phase) {
            startPolling(after)
            startPing(after)
        }
    }

    /**
     * The tick job and room collection stop inside releaseRoom; rejoinTries is reset so the next
     * call starts with fresh tries.
     */
    private fun cleanup() {
        pollJob?.cancel()
        pingJob?.cancel()
        peerGoneJob?.cancel()
        rejoinTries = 0
        releaseRoom()
        app?.let {
            CallNotifications.cancelIncoming(it)
            CallService.stop(it)
        }
    }

    internal fun refreshLocalVideo(room: Room) {
        val publication = room.localParticipant.getTrackPublication(Track.Source.CAMERA) as? LocalTrackPublication
        // A muted or absent camera publication leaves the self-view empty.
        localVideo.value = publication?.takeUnless { it.muted }?.track as? VideoTrack
    }

    internal fun refreshRemoteVideo(room: Room) {
        // The first remote participant with a camera publication supplies the remote view.
        val publication = room.remoteParticipants.values
            .firstNotNullOfOrNull { it.getTrackPublication(Track.Source.CAMERA) }
        // In an audio call, any remote camera publication is unsubscribed so that no video is
        // received.
        if (!_state.value.video) {
            // An audio call does not receive video.
            try {
                (publication as? RemoteTrackPublication)?.setSubscribed(false)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
            remoteVideo.value = null
            dispatch(CallEvent.RemoteVideo(false))
            return
        }
        val track = publication?.takeUnless { it.muted }?.track as? VideoTrack
        remoteVideo.value = track
        // RemoteVideo is true only for an unmuted video track.
        dispatch(CallEvent.RemoteVideo(track != null))
    }

    /** The room dropped: fetch a fresh token and reconnect, giving up after three tries. */
    internal fun rejoin() {
        val now = _state.value
        if (!now.live) return
        // Example: after three failed attempts rejoinTries is 3, so the next drop ends a free call
        // on the server and fails the call locally.
        if (rejoinTries >= 3) {
            if (!now.isAppointment) {
                scope.launch {
                    try {
                        CallsApi.end(now.callId)
                    } catch (t: Throwable) {
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                    }
                }
            }
            dispatch(
                CallEvent.Failed(
                    EndReason.FAILED,
                    tr("The call was cut off", "\u0995\u09b2 \u0995\u09c7\u099f\u09c7 \u0997\u09c7\u099b\u09c7"),
                )
            )
            return
        }
        rejoinTries++
        dispatch(CallEvent.Reconnecting)
        // The attempt number lets a later rejoin call make this one obsolete.
        val attempt = rejoinTries
        scope.launch {
            val join = try {
                freshJoin(now)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                null
            }
            // A newer attempt has taken over.
            if (attempt != rejoinTries || !_state.value.live) return@launch
            // A null join leads to another rejoin, which counts as a further try. If freshJoin had
            // ended the call, the live check above has already stopped this attempt.
            if (join != null) connect(join, _state.value.video, true) else rejoin()
        }
    }

    private fun releaseRoom() {
        // Room events stop before the room is released. Clearing room below also makes onRoomEvent
        // reject anything still in flight.
        roomJob?.cancel()
        roomJob = null
        tickJob?.cancel()
        // setSpeaker does nothing until setupAudio installs the next room's handler.
        audio = null
        val old = room
        room = null
        remoteVideo.value = null
        localVideo.value = null
        poorSince = null
        if (old != null) {
            try {
                // Errors while releasing the old room are swallowed, so the new room can still be
                // set up.
                old.release()
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
    }

    /**
     * Unknown devices and null map to an empty route.
     */
    internal fun routeOf(device: AudioDevice?): String = when (device) {
        is AudioDevice.BluetoothHeadset -> "bluetooth"
        is AudioDevice.WiredHeadset -> "wired"
        is AudioDevice.Speakerphone -> "speaker"
        is AudioDevice.Earpiece -> "earpiece"
        else -> ""
    }

    private fun setupAudio(room: Room, video: Boolean) {
        // A room whose handler is not an AudioSwitchHandler leaves audio null, as releaseRoom left
        // it.
        val handler = room.audioHandler as? AudioSwitchHandler ?: return
        audio = handler
        // Headsets come first in both orders; video then prefers the speakerphone and audio the
        // earpiece.
        handler.preferredDeviceList = if (video) {
            listOf(
                AudioDevice.BluetoothHeadset::class.java, AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java, AudioDevice.Earpiece::class.java,
            )
        } else {
            listOf(
                AudioDevice.BluetoothHeadset::class.java, AudioDevice.WiredHeadset::class.java,
                AudioDevice.Earpiece::class.java, AudioDevice.Speakerphone::class.java,
            )
        }
        // The speaker state and route follow the device actually selected, including changes the
        // system makes.
        handler.audioDeviceChangeListener = AudioRouteListener()
    }

    private fun startPolling(now: CallState) {
        pollJob?.cancel()
        // Polls only while the call rings, either incoming or outgoing and not yet connected.
        if (now.phase == CallPhase.INCOMING || (now.phase == CallPhase.OUTGOING && now.connectedAt == null)) {
            val id = now.callId
            if (id.isNotBlank()) pollJob = scope.launch {
                while (isActive) {
                    // Waits 2 s before each poll, so the first poll comes 2 s after the phase
                    // change.
                    delay(2_000L)
                    try {
                        onServerState(id, CallsApi.status(id).state)
                    } catch (t: Throwable) {
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                    }
                }
            }
        }
    }

    /**
     * Re-reads the self-view every second from whatever room is current at each tick.
     */
    internal fun startTicker() {
        tickJob?.cancel()
        tickJob = scope.launch {
            while (isActive) {
                delay(1_000L)
                room?.let { refreshLocalVideo(it) }
            }
        }
    }

    /** Keeps the server told that the call is still up while it is active, waiting or reconnecting. */
    private fun startPing(now: CallState) {
        // Pinging runs only in these three phases and needs a call id; in any other phase it
        // stops.
        val watching = now.phase in setOf(CallPhase.ACTIVE, CallPhase.WAITING, CallPhase.RECONNECTING)
        if (!watching || now.callId.isBlank()) {
            pingJob?.cancel()
            pingJob = null
            return
        }
        // A running ping loop is kept, so moving between watched phases does not restart it.
        if (pingJob?.isActive == true) return
        val id = now.callId
        pingJob = scope.launch {
            while (isActive) {
                try {
                    CallsApi.ping(id)
                } catch (t: Throwable) {
                    if (t is CancellationException && t !is TimeoutCancellationException) throw t
                }
                // The first ping goes out at once, then one every 15 s; failed pings are ignored.
                delay(15_000L)
            }
        }
    }
}
