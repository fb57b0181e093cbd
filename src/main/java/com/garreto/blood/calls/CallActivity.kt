package com.garreto.blood.calls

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
     * Held only while audio plays on the earpiece; null otherwise.
     */
    private var proximity: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These inits must come before handle(intent), which hands rings to CallManager.
        AppPrefs.init(this)
        CallManager.init(this)
        Features.ensureInit(this)
        // Block screenshots and screen recording of the call screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        showOnLockScreen()
        // Only on first creation, so a recreated activity does not run the ring or accept again.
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
        // A ringing call counts as video so the screen stays on while it rings.
        val video = (state.live && (state.camOn || state.remoteVideoOn || state.video)) ||
            state.phase == CallPhase.INCOMING
        if (video) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Any of these routes means the audio is not on the earpiece.
        val onEarOrSilent = state.speakerOn || state.audioRoute == "bluetooth" || state.audioRoute == "wired"
        if (!state.usesMedia || state.camOn || state.remoteVideoOn || onEarOrSilent) {
            // Not audio on the earpiece: no proximity lock.
            releaseProximity()
            return
        }
        // Already held: do not acquire a second lock.
        if (proximity != null) return
        val pm = getSystemService(PowerManager::class.java) ?: return
        // Without a proximity sensor no lock is taken and the screen behaves normally.
        if (!pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) return
        proximity = try {
            pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "lifolo:call-proximity")
                .apply {
                    // Not reference counted, so one release frees it. The timeout is 3 * 60 * 60 *
                    // 1000 = 10,800,000 ms, three hours.
                    setReferenceCounted(false)
                    // Time limit as a safety net.
                    acquire(3 * 60 * 60 * 1000L)
                }
        } catch (e: Throwable) {
            // Creation failure leaves proximity null, so a later state update tries again.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }

    private fun releaseProximity() {
        try {
            // Flag 1 keeps the screen off until nothing is near the sensor.
            proximity?.let { if (it.isHeld) it.release(1) }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // Cleared even if release failed, so the next update can acquire a fresh lock.
        proximity = null
    }

    /** Show over the lock screen and turn the screen on. */
    private fun showOnLockScreen() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27; older releases use the window
        // flags.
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
        intent ?: return
        val callId = intent.getStringExtra("callId").orEmpty()
        when (intent.action) {
            "com.garreto.blood.call.APPT_JOIN" -> intent.getStringExtra("appointmentId")
                ?.takeIf { it.isNotBlank() }?.let { id ->
                    pending.value = CallOp.Join(id, intent.getBooleanExtra("confirm", true))
                }
            // Accept only when the ring was taken.
            "com.garreto.blood.call.ACCEPT" ->
                if (callId.isNotBlank() && handleRing(this, callId, intent))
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

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Call intents sent to the running activity are routed the same way.
        handle(intent)
    }

    override fun onDestroy() {
        // Release first, so the lock never outlives the call screen.
        releaseProximity()
        super.onDestroy()
    }
}
