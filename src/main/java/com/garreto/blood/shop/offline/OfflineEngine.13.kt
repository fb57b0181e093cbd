package com.garreto.blood.shop.offline

import android.database.sqlite.SQLiteFullException
import com.garreto.blood.core.userText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class OfflineEngine(internal val d: OfflineDeps, private val shop: Boolean) : OfflineStore {

    private val lock = Mutex()
    private val syncLock = Mutex()
    private val pendingOps = ArrayList<OpRow>()

    private var dev: OffDevice? = null
    @Volatile
    private var removing = false
    private var unreadable = 0

    internal var asOf: Long = 0L

    private val _status = MutableStateFlow(OfflineStatus())
    override val status: StateFlow<OfflineStatus> = _status

    // Pushes pending operations to the server in batches of up to 100 (at most 20 rounds),
    // applies each reply and publishes the resulting status. Returns false when the run
    // could not complete (offline, server or storage error).
    suspend fun sync(force: Boolean): Boolean = syncLock.withLock {
        lock.withLock { io { loadOps() } }
        val device = dev
        // No device or an already revoked one leaves nothing to do, which counts as success.
        if (device == null || _status.value.revoked) return true
        if (!d.online()) {
            _status.update { it.copy(online = false, syncing = false) }
            tickGate()
            return false
        }
        if (pendingOps.isEmpty() && !force) return true
        _status.update { it.copy(online = true, syncing = true) }
        var sent = 0
        var revoked = false
        try {
            // Op ids already sent in this run are skipped, so ops that stay pending after a reply
            // are not resent until the next sync.
            val done = HashSet<String>()
            var round = 0
            // At most 20 rounds of 100 means up to 2000 ops per run; anything beyond waits for the
            // next sync.
            while (round < 20) {
                val batch = lock.withLock {
                    // The list is copied under the lock, so changes made by applyResult do not
                    // alter a batch being sent.
                    pendingOps.filter { it.opId !in done }.take(100).toList()
                }
                // The first round runs even with an empty batch, so a forced sync still reaches
                // the server once; after that, an empty batch ends the loop.
                if (batch.isEmpty() && round > 0) break
                val ops = JSONArray(batch.map { row ->
                    val op = JSONObject()
                        .put("opId", row.opId)
                        .put("seq", row.seq)
                        .put("type", row.type)
                        .put("at", row.at)
                    val wire = row.wire
                    if (shop && wire != null) {
                        // Shop devices send the signed wire form together with the staff signature.
                        op.put("data", wire)
                            .put("staffId", row.staffId)
                            .put("staffSig", row.staffSig)
                        val approvedBy = row.approvedBy
                        if (approvedBy != null) {
                            op.put("approvedBy", approvedBy)
                        }
                    } else {
                        op.put("data", row.data)
                    }
                    op
                })
                val ids = batch.map { it.opId }
                val res: JSONObject = withClock { d.push(device, ops) }
                if (res.optBoolean("revoked")) {
                    revoked = true
                    // Set at once, before any wipe, so readers of the volatile flag see the
                    // removal while remaining ops are still sent.
                    removing = true
                }
                val applied: Int = lock.withLock { io { applyResult(batch, res) } }
                sent += applied
                done.addAll(ids)
                round++
                if (batch.isEmpty()) break
            }
            // A revoked device is wiped once nothing is left to send.
            if (revoked && pendingOps.isEmpty() && unreadable == 0) {
                wipe()
                return true
            }
            _status.update { st ->
                val now = d.now()
                val message = if (revoked) OfflineText.revokedSending() else null
                st.copy(
                    online = true,
                    syncing = false,
                    pending = pendingOps.size + unreadable,
                    flaggedIssues = countIssues(true),
                    otherIssues = countIssues(false),
                    checkedAt = now,
                    asOf = asOf,
                    message = message,
                    sentAt = if (sent > 0) d.now() else st.sentAt,
                )
            }
            tickGate()
            return true
        } catch (e: OffApiError) {
            // A revocation reported as an error wipes immediately, even with ops still pending.
            if (isRevoked(e)) {
                wipe()
                return true
            }
            // Status 0 means the server was not reached at all.
            _status.update { it.copy(online = e.status != 0, syncing = false, message = apiError(e).message) }
            tickGate()
            return false
        } catch (e: OffError) {
            _status.update { it.copy(syncing = false, message = e.userText()) }
            return false
        } catch (e: SQLiteFullException) {
            _status.update { it.copy(syncing = false, message = OfflineText.diskFull()) }
            return false
        } finally {
            // Clears the syncing flag on every exit, including exceptions not caught above.
            if (_status.value.syncing) {
                _status.update { it.copy(syncing = false) }
            }
        }
    }
}
