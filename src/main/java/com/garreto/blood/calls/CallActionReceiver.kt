package com.garreto.blood.calls

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Handles the call notification's action buttons:
 *  - decline: cancels the incoming notification and declines the ringing call
 *    (CallManager.decline), or declines it server-side when CallManager is not ringing it.
 *  - hangup: ends the current call (CallManager.hangup).
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Init before reading state: the receiver can run before any activity has set CallManager
        // up.
        CallManager.init(context)
        // A missing extra becomes empty, which the blank checks below treat as no call id.
        val callId = intent.getStringExtra("callId").orEmpty()
        val state = CallManager.state.value
        when (intent.action) {
            "com.garreto.blood.call.DECLINE" -> {
                CallNotifications.cancelIncoming(context)
                if (state.callId == callId && state.phase == CallPhase.INCOMING) {
                    CallManager.decline()
                } else if (callId.isNotBlank()) {
                    // Not the call CallManager is ringing: still decline it server-side.
                    val pending = goAsync()
                    // goAsync keeps the broadcast alive past onReceive; finish runs after the
                    // request, whether it succeeded or failed.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            CallsApi.decline(callId)
                        } catch (e: Throwable) {
                            // Failures and timeouts are dropped; other cancellations are rethrown.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        }
                        pending.finish()
                    }
                }
            }
            "com.garreto.blood.call.HANGUP" -> {
                // A blank id hangs up whatever call is current.
                if (state.callId == callId || callId.isBlank()) CallManager.hangup()
            }
        }
    }
}
