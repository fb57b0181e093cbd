/*
 * Routes call intents into CallManager and shows the call screen over the lock screen. Incoming
 * and accept intents go straight to CallManager.onIncoming. Accept and appointment-join intents
 * are also left in the pending state, which the CallRoot composable picks up once and then clears.
 * CallRoot observes CallManager's state and hands every new state back to the activity. The
 * activity uses it to set keep-screen-on and a proximity wake lock. Any button that needs
 * permissions goes through requestCall, which shows a rationale, settings or confirm dialog if
 * needed and only then lets performOp hand the operation to CallManager, which reads the camera
 * grant at that point.
 */
package com.garreto.blood.calls

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.delay
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.Features
import com.garreto.blood.core.GetBloodTheme
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The full-screen call surface. It shows over the keyguard, routes call intents
 * (incoming ring, accept, appointment join) and keeps the screen on for video or
 * holds a proximity lock for audio on the earpiece.
 */
class CallActivity : ComponentActivity() {
    /** Call operation waiting for the UI to pick it up. */
    val pending = mutableStateOf<CallOp?>(null)

    /**
     * Exists only while the call is audio on the earpiece with no video. It is null at all other
     * times, and both applyWindow and onDestroy release it.
     */
    private var proximity: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These singletons are set up before handle(intent) below, because handleRing calls
        // CallManager.onIncoming and the accept branch reads CallManager.state.
        AppPrefs.init(this)
        CallManager.init(this)
        Features.ensureInit(this)
        // Block screenshots and screen recording of the call screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The bars are transparent, and CallRoot uses safeDrawingPadding so its content stays
        // clear of them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // Runs before any intent is handled, so a ring arriving while the device is locked still
        // shows its screen.
        showOnLockScreen()
        // Only a fresh creation routes the launching intent. A recreated activity does not replay
        // the ring or join it had already handled, and later intents come through onNewIntent.
        if (savedInstanceState == null) handle(intent)
        setContent {
            GetBloodTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        // Expose test tags as resource ids.
                        .semantics { testTagsAsResourceId = true },
                    color = CallColors.bg,
                ) {
                    // onConsumed clears pending so the same op is not run again. onState passes
                    // every CallManager state to applyWindow. onClose both finishes and removes
                    // the task.
                    CallRoot(
                        pending.value,
                        { pending.value = null },
                        { applyWindow(it) },
                        // Finish and drop the task as well.
                        { finishAndRemoveTask() },
                    )
                }
            }
        }
    }

    /** Keeps the screen on for video or ringing; holds a proximity lock for audio on the earpiece. */
    private fun applyWindow(state: CallState) {
        // The screen stays on during any incoming ring, and on a live call while either side sends
        // video or the call is a video call. For example, a live audio call with camera off and no
        // remote video clears the flag.
        val video = (state.live && (state.camOn || state.remoteVideoOn || state.video)) ||
            state.phase == CallPhase.INCOMING
        if (video) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Despite its name, this is true when audio leaves the earpiece: the speaker is on, or the
        // route is bluetooth or wired.
        val onEarOrSilent = state.speakerOn || state.audioRoute == "bluetooth" || state.audioRoute == "wired"
        // Any one of these conditions means the phone is not held to the ear. For example, a live
        // audio call with speakerOn true drops the lock here.
        if (!state.usesMedia || state.camOn || state.remoteVideoOn || onEarOrSilent) {
            // Not audio on the earpiece: no proximity lock.
            releaseProximity()
            return
        }
        // If a lock is already held, it is kept, so repeated state changes never create a second
        // one.
        if (proximity != null) return
        val pm = getSystemService(PowerManager::class.java) ?: return
        // Devices without proximity wake-lock support get no lock, and the method ends without
        // error.
        if (!pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) return
        // If creating or acquiring the lock fails, proximity stays null, so the next state change
        // tries again. Coroutine cancellation that is not a timeout is rethrown.
        proximity = try {
            pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "lifolo:call-proximity")
                .apply {
                    // The lock is not reference counted, so one release frees it no matter how
                    // often it was acquired.
                    setReferenceCounted(false)
                    // Time limit as a safety net.
                    acquire(3 * 60 * 60 * 1000L)
                }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }

    private fun releaseProximity() {
        try {
            // Only a held lock is released; a lock whose time limit has already run out is
            // skipped. Errors are swallowed so that applyWindow and onDestroy can go on.
            proximity?.let { if (it.isHeld) it.release(1) }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // The field is cleared even when release failed, so applyWindow can make a fresh lock
        // later.
        proximity = null
    }

    /** Show over the lock screen and turn the screen on. */
    private fun showOnLockScreen() {
        // Activity-level setShowWhenLocked and setTurnScreenOn exist from API 27. Older versions
        // use the deprecated window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /** Routes a call intent: an incoming ring, an accept, or an appointment join. */
    private fun handle(intent: Intent?) {
        // A null intent routes nothing.
        intent ?: return
        // A missing callId becomes empty, and the accept and incoming branches then do nothing.
        val callId = intent.getStringExtra("callId").orEmpty()
        // For an appointment join, a missing or blank appointmentId is ignored. The confirm extra
        // defaults to true, so the join asks first unless the intent sets confirm to false.
        when (intent.action) {
            "com.garreto.blood.call.APPT_JOIN" -> intent.getStringExtra("appointmentId")
                ?.takeIf { it.isNotBlank() }?.let { id ->
                    pending.value = CallOp.Join(id, intent.getBooleanExtra("confirm", true))
                }
            // Accept only when the ring was taken.
            "com.garreto.blood.call.ACCEPT" ->
                if (callId.isNotBlank() && handleRing(this, callId, intent))
                    // Whether to accept with video comes from CallManager's state as it stands
                    // after onIncoming has run, not from the intent's video extra.
                    pending.value = CallOp.Accept(CallManager.state.value.video)
            "com.garreto.blood.call.INCOMING" ->
                if (callId.isNotBlank()) handleRing(this, callId, intent)
        }
    }

    /** Hands the ring to [CallManager.onIncoming]; false when it was not taken. */
    private fun handleRing(activity: CallActivity, callId: String, intent: Intent): Boolean =
        CallManager.onIncoming(
            activity,
            callId,
            intent.getBooleanExtra("video", false),
            intent.getStringExtra("peerName").orEmpty(),
            intent.getStringExtra("peerPhoto").orEmpty(),
            intent.getStringExtra("ctx").orEmpty(),
            intent.getStringExtra("refId").orEmpty(),
        )

    /**
     * Intents delivered to the already-running activity are routed the same way, with no
     * saved-state check.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    override fun onDestroy() {
        // The proximity lock must not outlive the activity.
        releaseProximity()
        super.onDestroy()
    }
}

/**
 * The call screen: who, the call's phase or timer, the remote video, and the controls of the
 * phase (answer or decline a ring; mic, speaker, camera, video and hang up on a live call; close
 * once ended). [pending] is an op handed in by an intent: an appointment join (confirmed first
 * when it asks to be) or an accept; [onConsumed] clears it once taken.
 */
@Composable
fun CallRoot(pending: CallOp?, onConsumed: () -> Unit, onState: (CallState) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val s by CallManager.state.collectAsState()
    val remote by CallManager.remoteVideo.collectAsState()
    val upgradeError by CallManager.upgradeError.collectAsState()
    // asking holds an op waiting on the rationale dialog. deniedOp holds an op whose microphone is
    // blocked, which opens the settings dialog. waitingFor holds the op awaiting the system
    // permission result. confirmJoin holds a join waiting for the user to confirm.
    val asking = remember { androidx.compose.runtime.mutableStateOf<CallOp?>(null) }
    val deniedOp = remember { androidx.compose.runtime.mutableStateOf<CallOp?>(null) }
    val waitingFor = remember { androidx.compose.runtime.mutableStateOf<CallOp?>(null) }
    val confirmJoin = remember { androidx.compose.runtime.mutableStateOf<CallOp.Join?>(null) }
    // waitingFor is taken and cleared here, so a late or repeated result with nothing waiting does
    // nothing.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
        val op = waitingFor.value ?: return@rememberLauncherForActivityResult
        waitingFor.value = null
        // If the result map has no microphone entry, the current grant decides. Once the
        // microphone is granted the op runs, even if the camera was refused, because performOp
        // checks the camera itself.
        if (res[Manifest.permission.RECORD_AUDIO] ?: CallPermissions.granted(context, Manifest.permission.RECORD_AUDIO)) performOp(context, op)
        else deniedOp.value = op
    }
    // Every state change reaches the host, which is applyWindow in CallActivity.
    LaunchedEffect(s) { onState(s) }
    // This runs once per new pending op. onConsumed clears the op before acting, and the rest runs
    // without suspending, so it finishes before the null value restarts this effect, which then
    // returns at once.
    LaunchedEffect(pending) {
        val op = pending ?: return@LaunchedEffect
        onConsumed()
        // A join that asks for confirmation waits for the confirm dialog; every other op goes
        // straight to the permission check.
        if (op is CallOp.Join && op.confirm) confirmJoin.value = op else requestCall(context, deniedOp, asking, op)
    }
    // now is the timer's clock. The loop below updates it once a second while connectedAt is set,
    // and the loop restarts whenever connectedAt changes.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(s.connectedAt) {
        while (s.connectedAt != null) { now = System.currentTimeMillis(); delay(1_000) }
    }

    Column(
        Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(s.peerName.ifBlank { tr("Call", "কল") }, color = CallColors.text,
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.testTag("call_peer"))
        val status = when (s.phase) {
            CallPhase.IDLE -> ""
            CallPhase.OUTGOING -> tr("Calling…", "কল যাচ্ছে…")
            CallPhase.INCOMING -> if (s.video) tr("Incoming video call", "ভিডিও কল আসছে") else tr("Incoming call", "কল আসছে")
            CallPhase.CONNECTING -> tr("Connecting…", "যুক্ত হচ্ছে…")
            CallPhase.WAITING -> tr("Waiting for the other person…", "অন্যজনের অপেক্ষায়…")
            // For example, if connectedAt is 10_000 ms and now is 75_500 ms, 65 seconds go to
            // CallMachine.duration. coerceAtLeast stops a negative value when connectedAt is later
            // than the last tick.
            CallPhase.ACTIVE -> s.connectedAt?.let { CallMachine.duration(((now - it) / 1000).coerceAtLeast(0)) }.orEmpty()
            CallPhase.RECONNECTING -> tr("Reconnecting…", "আবার যুক্ত হচ্ছে…")
            CallPhase.ENDED -> CallMachine.endText(s)
        }
        Text(status, color = CallColors.dim, modifier = Modifier.testTag("call_status"))
        // The weak-connection note is shown only while the call is live.
        if (s.poorNetwork && s.live) Text(tr("Weak connection", "দুর্বল সংযোগ"), color = CallColors.warn)
        upgradeError?.let { Text(it, color = CallColors.warn) }
        // weight(1f) gives the remote video all the spare height and pushes the controls to the
        // bottom. The box stays empty when there is no remote track.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            remote?.let { VideoView(it, Modifier.fillMaxSize()) }
        }
        val red = ButtonDefaults.buttonColors(containerColor = CallColors.red, contentColor = CallColors.text)
        val green = ButtonDefaults.buttonColors(containerColor = CallColors.green, contentColor = CallColors.text)
        // The incoming check comes first, then live. Any phase that is neither one shows only
        // Close, which resets CallManager before closing.
        when {
            s.phase == CallPhase.INCOMING -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button({ CallManager.decline() }, Modifier.testTag("call_decline"), colors = red) { Text(tr("Decline", "কেটে দিন")) }
                // Answer always accepts as audio. The Video button appears only when the ring is a
                // video call.
                Button({ requestCall(context, deniedOp, asking, CallOp.Accept(false)) }, Modifier.testTag("call_accept"), colors = green) {
                    Text(tr("Answer", "ধরুন"))
                }
                if (s.video) Button({ requestCall(context, deniedOp, asking, CallOp.Accept(true)) }, Modifier.testTag("call_accept_video"), colors = green) {
                    Text(tr("Video", "ভিডিও"))
                }
            }
            s.live -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (s.upgradeAsked) Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(tr("They want to switch to video", "উনি ভিডিওতে যেতে চান"), color = CallColors.text)
                    // Allow turns the camera on, so it goes through the permission flow. No
                    // answers CallManager directly.
                    TextButton({ requestCall(context, deniedOp, asking, CallOp.UpgradeAccept) }, Modifier.testTag("call_upgrade_accept")) { Text(tr("Allow", "রাজি")) }
                    TextButton({ CallManager.answerUpgrade(false, false) }, Modifier.testTag("call_upgrade_decline")) { Text(tr("No", "না")) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ CallManager.setMic(!s.micOn) }, Modifier.testTag("call_mic")) {
                        Text(if (s.micOn) tr("Mute", "মিউট") else tr("Unmute", "আনমিউট"), color = CallColors.text)
                    }
                    OutlinedButton({ CallManager.setSpeaker(!s.speakerOn) }, Modifier.testTag("call_speaker")) {
                        Text(if (s.speakerOn) tr("Earpiece", "কানে") else tr("Speaker", "স্পিকার"), color = CallColors.text)
                    }
                    if (s.video) OutlinedButton({ requestCall(context, deniedOp, asking, CallOp.Camera) }, Modifier.testTag("call_camera")) {
                        Text(if (s.camOn) tr("Camera off", "ক্যামেরা বন্ধ") else tr("Camera on", "ক্যামেরা চালু"), color = CallColors.text)
                    } else if (s.connectedAt != null && !s.upgradePending && !s.isAppointment) {
                        OutlinedButton({ requestCall(context, deniedOp, asking, CallOp.Upgrade) }, Modifier.testTag("call_upgrade")) {
                            Text(tr("Video", "ভিডিও"), color = CallColors.text)
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                Button({ CallManager.hangup() }, Modifier.testTag("call_hangup"), colors = red) { Text(tr("End call", "কল শেষ")) }
            }
            else -> Button({ CallManager.reset(); onClose() }, Modifier.testTag("call_close")) { Text(tr("Close", "বন্ধ করুন")) }
        }
    }

    // The missing permissions are worked out again on each composition, so the rationale reflects
    // grants made meanwhile.
    asking.value?.let { op ->
        val need = CallPermissions.missing(context, needsCamera(op))
        AlertDialog(
            onDismissRequest = { asking.value = null },
            text = { Text(CallPermissions.rationale(need)) },
            confirmButton = { CallPermissionContinue(need, context, op, launcher, asking, deniedOp, waitingFor) },
            dismissButton = { CallOpCloseButton(op, onClose, asking) },
        )
    }
    // Shown when the microphone is blocked for good. Both buttons clear deniedOp, and the op is
    // dropped, not retried.
    deniedOp.value?.let {
        AlertDialog(
            onDismissRequest = { deniedOp.value = null },
            text = { Text(tr(
                "The microphone is blocked for this app. Allow it in settings to take part in the call.",
                "এই অ্যাপের মাইক্রোফোন বন্ধ। কলে অংশ নিতে সেটিংসে অনুমতি দিন।",
            )) },
            confirmButton = { TextButton({ deniedOp.value = null; CallPermissions.openAppSettings(context) }) { Text(tr("Open settings", "সেটিংস খুলুন")) } },
            dismissButton = { TextButton({ deniedOp.value = null }) { Text(tr("Close", "বন্ধ করুন")) } },
        )
    }
    // Confirm and cancel are handled by CallJoinConfirm and CallJoinCancel, which receive the
    // state so they can clear it.
    confirmJoin.value?.let { op ->
        AlertDialog(
            onDismissRequest = { confirmJoin.value = null },
            text = { Text(tr("Join the appointment call now?", "এখন অ্যাপয়েন্টমেন্টের কলে যোগ দেবেন?")) },
            confirmButton = { CallJoinConfirm(context, op, confirmJoin, deniedOp, asking) },
            dismissButton = { CallJoinCancel(onClose, confirmJoin) },
        )
    }
}

/** Whether [op] turns the camera on. */
private fun needsCamera(op: CallOp): Boolean = when (op) {
    is CallOp.Accept -> op.video
    is CallOp.Join -> true
    // A join and every camera or upgrade op ask for the camera. An accept asks for it only when it
    // is a video accept.
    CallOp.Camera, CallOp.Upgrade, CallOp.UpgradeAccept -> true
}

/**
 * Runs [op] once the microphone is granted; otherwise asks first ([asking]) or, when the
 * microphone is blocked for good, notes it ([deniedOp]). The camera is optional: without it a
 * video op goes on with the camera off.
 */
internal fun requestCall(context: Context, deniedOp: MutableState<CallOp?>, asking: MutableState<CallOp?>, op: CallOp) {
    // The camera is part of need only for camera ops, and only the microphone gates the op. For
    // example, Accept(true) with the microphone granted and the camera denied runs at once, with
    // the camera off.
    val need = CallPermissions.missing(context, needsCamera(op))
    if (Manifest.permission.RECORD_AUDIO !in need) {
        performOp(context, op)
        return
    }
    // The settings dialog appears only when wasAsked and blockedForever both hold. Otherwise the
    // rationale dialog asks, which leads to the system request.
    if (wasAsked(context) && CallPermissions.blockedForever(context, Manifest.permission.RECORD_AUDIO)) deniedOp.value = op
    else asking.value = op
}

/** Hands [op] to [CallManager]. */
internal fun performOp(context: Context, op: CallOp) {
    // The camera grant is read once here and decides every camera-on choice below.
    val cam = CallManager.has(Manifest.permission.CAMERA)
    when (op) {
        is CallOp.Accept -> CallManager.accept(op.video, op.video && cam)
        is CallOp.Join -> CallManager.joinAppointment(context, op.appointmentId, cam)
        // Turning the camera on needs the grant, but turning it off never does. With camOn true
        // this sends false; with camOn false and no grant it also sends false.
        CallOp.Camera -> CallManager.setCamera(!CallManager.state.value.camOn && cam)
        CallOp.Upgrade -> CallManager.requestUpgrade()
        CallOp.UpgradeAccept -> CallManager.answerUpgrade(true, cam)
    }
}
