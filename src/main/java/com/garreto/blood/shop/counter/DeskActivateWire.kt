/*
 * Adapts an activated desk device to the DeskWire interface, so network code can sign requests,
 * check whether the desk may go online and report back to the desk. Identity and signing come from
 * dv. Clock, approval and lifecycle events go to Desk.session or Desk. Revocation and end
 * callbacks are launched on Desk.scope rather than run in the caller.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.core.net.DeskWire
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.shop.offline.OfflineSig
import org.json.JSONObject
import com.google.firebase.auth.FirebaseAuth
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Connects an activated desk device to [DeskWire]. */
internal class DeskActivateWire(private val dv: DeskDevice) : DeskWire {

    override val deviceId: String = dv.deviceId

    /**
     * The signature covers the body and uses the session's server-adjusted clock, so times passed
     * to learnServerTime change later signatures.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun deviceSig(body: ByteArray): String =
        OfflineSig.header(dv.secret, dv.deviceId, body, Desk.session.serverNow())

    // True only while the desk may talk to the server and a signed-in user exists.
    override val session: Boolean
        get() = (Desk.session.who.value?.online == true || Desk.session.closing || Desk.session.unlocking)
            && try {
                FirebaseAuth.getInstance().currentUser != null
            } catch (e: Throwable) {
                // Real cancellations propagate, while timeouts and other failures make session
                // false.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                false
            }

    override fun learnServerTime(ms: Long) = Desk.session.learnServerTime(ms)

    override suspend fun approveOnline(action: String, error: ServerError): JSONObject? =
        withContext(Dispatchers.Main) {
            // A missing or NaN pct becomes 0.0 and a missing limit becomes 0, while ref may stay
            // null.
            Desk.session.approveOnline(
                action,
                error.data?.optDouble("pct", 0.0)?.takeUnless { it.isNaN() } ?: 0.0,
                error.data?.optInt("limit") ?: 0,
                error.data?.optString("ref"),
            )
        }

    override fun onRevoked() {
        // Launched so the caller returns without waiting for the revocation handling to finish.
        Desk.scope.launch { Desk.revoked() }
    }

    override fun onEnded() {
        Desk.scope.launch { Desk.session.ended() }
    }
}
