package com.garreto.blood.work

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.ambulance.Ambulances
import com.garreto.blood.ambulance.CarLocation
import com.garreto.blood.core.Features
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/**
 * Reads and writes the open, paused or closed state of work units through the community API.
 */
object WorkStatusApi {
    /**
     * A snapshot list, so Compose readers of canPause update when a role is added or cleared.
     */
    private val noPause = SnapshotStateList<String>()

    private suspend fun call(action: String, body: JSONObject): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /** `open = false` for paused or closed, `open = null` to clear the override when opening. */
    private suspend fun openOverride(
        action: String, state: String, until: Long?,
        holiday: Boolean, kind: String, bizId: String,
    ) {
        if (state == "paused") {
            call(action, openOverrideBody(bizId).put("open", false).apply {
                if (until != null) put("until", until)
            })
            return
        }
        if (state == "closed") {
            call(action, openOverrideBody(bizId).put("open", false))
            return
        }
        // Open. A holiday is removed first; its failure does not stop the reopen, cancellation does.
        if (holiday) {
            try {
                call("days_off_remove", JSONObject().put("kind", kind).put("bizId", bizId))
            } catch (e: Throwable) {
                // A timeout is swallowed like any other failure. Only a real cancellation is
                // rethrown.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        // Clear the override first.
        val res = call(action, openOverrideBody(bizId).put("open", JSONObject.NULL))
        // If the server still reports the unit as not open, force it open.
        if (res.has("openNow") && !res.optBoolean("openNow")) {
            call(action, openOverrideBody(bizId).put("open", true))
        }
    }

    private fun openOverrideBody(shopId: String): JSONObject =
        JSONObject().put("shopId", shopId)

    /** false after the server rejected a pause for this role as unknown. */
    fun canPause(role: String, enabled: Boolean): Boolean =
        enabled && role in setOf("pharmacy", "lab", "chamber") && role !in noPause

    /** The end of the UTC+6 day containing `time`, the default for an open-ended pause. */
    fun endOfDay(time: Long): Long {
        val offset = 6 * 3_600_000L
        val day = 86_400_000L
        // Example: time 0 gives floorDiv(21,600,000, 86,400,000) = 0, so 86,400,000 − 21,600,000 =
        // 64,800,000, i.e. 18:00 UTC, which is midnight UTC+6. floorDiv keeps times before the
        // epoch on the right day.
        return Math.floorDiv(time + offset, day) * day + day - offset
    }

    fun forgetUnknown() = noPause.clear()

    suspend fun set(unit: WorkUnit, state: String, until: Long?, cancelBookings: Boolean = false) {
        // Unknown roles, and chambers without chamberIndex, do nothing.
        try { when (unit.role) {
            "pharmacy" -> openOverride(
                "pharmacy_open_override", state, until, unit.holiday, "pharmacy", unit.id,
            )
            "lab" -> openOverride(
                "lab_open_override", state, until, unit.holiday, "lab", unit.id,
            )
            "chamber" -> unit.chamberIndex?.let { day ->
                call("chamber_day_set", JSONObject().put("chamberIndex", day)
                    .put("closed", state != "open")
                    .apply { unit.doctorUid?.let { put("doctorUid", it) } }
                    .apply {
                        if (state == "paused") {
                            // Only chamber pauses get a default end. Pharmacy and lab pauses
                            // without until send none.
                            put("until", until ?: endOfDay(System.currentTimeMillis()))
                        }
                    }
                    .apply { if (cancelBookings) put("cancelBookings", true) })
            }
            "ambulance" -> {
                Ambulances.setAvailable(unit.id, state == "open")
                // The cars whose place is sent change with their duty.
                CarLocation.kick.intValue++
            }
            else -> {}
        } } catch (e: Throwable) {
            // The role is remembered so canPause turns false until forgetUnknown. The error is
            // still rethrown.
            if (state == "paused" && ProviderSwitches.unknown(e)) noPause += unit.role
            throw e
        }
    }

    suspend fun today(): WorkToday? {
        val res = try { call("work_today", JSONObject()) }
            // The action is unknown to the server or the feature is off: no data.
            catch (e: ServerError) {
                // Any other error still propagates.
                if (ProviderSwitches.unknown(e) || Features.isFeatureOff(e)) return null
                throw e
            }
        return WorkTodayParse.parse(res)
    }
}
