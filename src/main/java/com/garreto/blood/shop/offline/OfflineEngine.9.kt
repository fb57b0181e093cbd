package com.garreto.blood.shop.offline

import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

// This file shows part 9 of 14 of the OfflineEngine class. It holds the clock-sync
// wrapper and the ack and adopt operations, which run under the engine's lock.
// Members used here that are declared in other parts:
//   private fun countIssues(z: Boolean): Int
//   private suspend fun <T> io(function: () -> T): T
//   private suspend fun learnTime(l: Long, z: Boolean)   (z has a default value)
class OfflineEngine : OfflineStore {

    private val lock = Mutex()
    private var dev: OffDevice? = null
    private var biz: OffBiz? = null
    private var serverBiz = false

    private val _status = MutableStateFlow(OfflineStatus())
    val status: StateFlow<OfflineStatus> = _status

    // -- Server-clock reconciliation ------------------------------------
    private suspend fun withClock(call: suspend () -> JSONObject): JSONObject {
        // On a clock_skew error that carries the server's time, learn that
        // time and retry the call once.
        val resp = try {
            call()
        } catch (e: OffApiError) {
            if (e.code == "clock_skew" && e.serverTime > 0) {
                learnTime(e.serverTime, true)
                // The retry happens only once. A clock_skew error from this second call is outside
                // the catch, so it reaches the caller.
                call()
            } else throw e
        }
        // optLong gives 0 when _serverDate is missing. learnTime is called here with its default
        // flag.
        learnTime(resp.optLong("_serverDate"))
        return resp
    }

    // -- Ack ------------------------------------------------------------
    /**
     * Acknowledges one issue on this device, then refreshes the issue
     * counters in the status.
     */
    suspend fun ackIssue(issueKey: String) {
        lock.withLock {
            io { customerStore.ackIssue(issueKey) }
        }
        // Recompute the issue counters.
        _status.update {
            it.copy(
                issuesCount = countIssues(true),
                issuesAlertCount = countIssues(false),
            )
        }
    }

    suspend fun adopt(
        device: OffDevice,
        biz: OffBiz,
    ) = lock.withLock {
        io { ensureLoaded() }
        // A business marked as server-sourced is never overwritten, and a blank name is ignored.
        if (biz.name.isNotBlank() && !serverBiz) this.biz = biz
        // If a device is already held, validation and storing are skipped, but the status is still
        // set to registered.
        if (dev == null) {
            // The series must be "D" followed by 1–99 with no leading zero. For example, "D7" and
            // "D42" pass, but "D0", "D05" and "D100" fail.
            val seriesOk = Pattern.compile("^D[1-9][0-9]?$").matcher(device.series).matches()
            if (device.deviceId.isBlank() || !seriesOk || device.secret.isBlank())
                throw OffError("invalid", OfflineText.invalid())
            io { customerStore.adoptDevice(device) }
        }
        _status.update {
            it.copy(
                registered = true,
                series = dev?.series ?: "",
                notAuthorized = false,
            )
        }
    }

}
