/*
 * Builds a chamber_notice request for one work unit, posts it to the community endpoint and
 * returns the reported "sent" count with any notice strings.
 */
package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

object ChamberNoticeApi {
    const val LATE30 = "late30"
    const val LATE60 = "late60"
    const val CLOSED = "closed"
    val KINDS = listOf(LATE30, LATE60, CLOSED)

    suspend fun send(unit: WorkUnit, kind: String, cancelBookings: Boolean = false): Pair<Int, List<String>?> {
        val payload = JSONObject()
            .put("action", "chamber_notice")
            .put("chamberKey", unit.chamberKey)
            .put("kind", kind)
        // doctorUid and cancelBookings are added only when present or true, so a bare call sends
        // just action, chamberKey and kind.
        unit.doctorUid?.let { payload.put("doctorUid", it) }
        if (cancelBookings) payload.put("cancelBookings", true)
        val resp = ServerApi.post("/api/community", payload)
        // Stays null when the response has no notices array, which differs from an empty list
        // after blanks are filtered.
        val notices = resp.optJSONArray("notices")?.let { arr ->
            (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
        }
        return Pair(resp.optInt("sent"), notices)
    }
}
