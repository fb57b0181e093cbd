package com.garreto.blood.calls

import android.content.Context
import com.garreto.blood.core.AppPrefs

/**
 * Handles call-related push payloads.
 *
 *  - `call_incoming` seeds the session and shows the incoming-call notification.
 *  - `call_cancelled` / `call_state` update the call state and clear the ring.
 *  - `call_missed` marks the call missed and clears the ring.
 *  - `call_upgrade*` sync a voice → video upgrade request and its answer.
 */
object CallPush {

    /** @return `true` if [data] was a call push this handler consumed, `false` otherwise
     * (including for `call_missed`, after it has been applied). */
    fun handle(context: Context, data: Map<String, String>): Boolean {
        // A payload without a type is reported as not consumed.
        val type = data["type"] ?: return false
        // A missing callId becomes an empty string; only call_incoming checks for a blank one.
        val cid = data["callId"].orEmpty()
        when (type) {
            "call_incoming" -> {
                if (cid.isBlank()) return true              // nothing to act on — consume

                AppPrefs.init(context)

                val seeded = CallManager.onIncoming(
                    context,
                    cid,
                    data["video"].toBool(),
                    data["caller"] ?: data["callerName"] ?: data["peerName"].orEmpty(),
                    data["callerPhoto"] ?: data["photoThumb"].orEmpty(),
                    data["ctx"].orEmpty(),
                    data["refId"].orEmpty(),
                    data["callerUid"].orEmpty(),
                )
                // The notification is shown only when onIncoming reports the session seeded, using
                // the state it just set.
                if (seeded) CallNotifications.showIncoming(context, CallManager.state.value)
                return true                                 // consumed
            }
            "call_missed" -> {
                CallManager.init(context)
                CallManager.onServerState(cid, "missed")
                CallNotifications.cancelIncoming(context)
                // The missed state is applied and the ring cleared, yet the payload is still
                // reported as not consumed.
                return false
            }
            "call_cancelled", "call_state" -> {
                // With no state field, call_cancelled defaults to "cancelled" but call_state to an
                // empty string, which still reaches onServerState.
                val state = data["state"] ?: if (type == "call_cancelled") "cancelled" else ""
                CallManager.init(context)
                // Upgrade states return early, so they never reach onServerState and never clear
                // the ring.
                when (state) {
                    "upgrade_request" -> {
                        CallManager.onUpgradeAsked(cid)
                        return true
                    }
                    "upgraded" -> {
                        CallManager.onUpgraded(cid)
                        return true
                    }
                    "upgrade_declined" -> {
                        CallManager.onUpgradeDeclined(cid)
                        return true
                    }
                }
                CallManager.onServerState(cid, state)
                // Stop ringing / dismiss the call notification.
                if (state != "ringing" &&
                    CallManager.state.value.phase != CallPhase.INCOMING
                ) {
                    CallNotifications.cancelIncoming(context)
                }
                return true
            }
            "call_upgrade" -> {
                // The peer asked to switch voice → video.
                CallManager.init(context)
                CallManager.onUpgradeAsked(cid)
                return true
            }
            "call_upgraded" -> {
                CallManager.init(context)
                CallManager.onUpgraded(cid)
                return true
            }
            "call_upgrade_declined" -> {
                CallManager.init(context)
                CallManager.onUpgradeDeclined(cid)
                return true
            }
            else -> return false                            // not a call push
        }
    }

    /**
     * Only "true" and "1" count; null, "false" or any other text is false.
     */
    private fun String?.toBool() = this == "true" || this == "1"
}
