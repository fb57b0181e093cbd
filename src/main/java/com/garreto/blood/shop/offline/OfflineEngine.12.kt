package com.garreto.blood.shop.offline

import android.database.sqlite.SQLiteFullException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OfflineEngine(
    override val kind: String,
    override val bizId: String,
    internal val d: OfflineDeps,
) : OfflineStore {

    private var demo = false
    private var dev: OffDevice? = null
    private var serverBiz = false
    private var unreadable = 0
    private val lock = Mutex()
    private var biz: OffBiz? = null
    private val pendingOps = ArrayList<OpRow>()
    private val _status = MutableStateFlow(OfflineStatus())
    override val status: StateFlow<OfflineStatus> = _status

    override suspend fun record(op: OffOp, approval: OffApproval): OffRecord {
        tickGate()
        val record = try {
            lock.withLock { io { appendOp(op, approval) } }
        } catch (e: SQLiteFullException) {
            throw OffError("disk_full", OfflineText.diskFull())
        }
        // Pending counts both queued ops and rows that could not be read back, so unreadable rows
        // still show as outstanding.
        _status.update { it.copy(pending = pendingOps.size + unreadable) }
        // A failing listener must not undo a stored record; only real cancellation propagates.
        try {
            d.onRecorded(this)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        return record
    }

    suspend fun register(biz: OffBiz) {
        lock.withLock {
            io { loadState() }
            // A caller's business is ignored once the server has supplied one, and a blank name
            // never replaces it.
            if (biz.name.isNotBlank() && !serverBiz) {
                this.biz = biz
            }
            // An already registered device is only refreshed, so the network is needed just on
            // first registration.
            if (dev != null) {
                io { refreshDevice() }
            } else {
                d.sealer.seal("")
                if (!d.online()) {
                    throw OffError("need_online", OfflineText.needOnline())
                }
                val json = try {
                    // The device name is cut to 40 characters before it is sent.
                    d.register(kind, bizId, d.deviceName().take(40), "android")
                } catch (e: OffApiError) {
                    throw apiError(e)
                }
                val device = OffDevice(
                    json.optString("deviceId"),
                    json.optString("series"),
                    json.optString("secret"),
                )
                // The series must be D1..D99 and the device needs an id and a secret.
                if (device.deviceId.isBlank() ||
                    !Regex("^D[1-9][0-9]?$").matches(device.series) ||
                    device.secret.isBlank()
                ) {
                    throw OffError("invalid", OfflineText.invalid())
                }
                io { saveDevice(device) }
            }
            _status.update {
                it.copy(registered = true, series = dev?.series ?: "", needsSetup = false)
            }
        }
        // Runs after the lock is released.
        bootstrap()
    }

    suspend fun setBiz(biz: OffBiz) {
        // Blank, unchanged or server-owned businesses are not saved.
        if (biz.name.isBlank() || biz == this.biz || serverBiz) return
        lock.withLock {
            io { saveBiz(biz) }
        }
    }

    fun setDemo(demo: Boolean) {
        this.demo = demo
    }
}
