/*
 * Talks to one server endpoint for sample collectors: every call posts its payload with an action
 * field and reads the JSON reply. list and visits map an items array and skip entries that are not
 * objects. taken returns the reply's item parsed by visit, or null if there is none. set assigns
 * or clears a staff id.
 */
package com.garreto.blood.lab

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import com.garreto.blood.rx.RxNet
import org.json.JSONArray
import org.json.JSONObject

object LabCollectorNet {
    /**
     * JSONObject.put returns the same payload, so the action is written into the caller's object.
     */
    private suspend fun call(action: String, payload: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", payload.put("action", action))

    private fun objs(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    suspend fun list(): List<LabCollector> =
        objs(call("lab_collectors").optJSONArray("items")).map { LabCollector(it.str("staffId"), it.str("name")) }

    suspend fun set(id: String, staffId: String?) {
        // A null staffId is sent as explicit JSON null.
        call("lab_collector_set", JSONObject().put("id", id).put("staffId", staffId ?: JSONObject.NULL))
    }

    suspend fun taken(id: String): CollectorVisit? =
        call("collector_sample_taken", JSONObject().put("id", id)).optJSONObject("item")?.let { visit(it) }

    /**
     * Shared parser: an empty seg becomes "today", and a null or non-positive collectedAt becomes
     * null.
     */
    internal fun visit(o: JSONObject) = CollectorVisit(
        id = o.str("id"), patientName = o.str("patientName"),
        patientAge = if (o.isNull("patientAge")) null else o.optInt("patientAge"),
        patientGender = o.str("patientGender"), tests = o.optJSONArray("tests").strings(), status = o.str("status"),
        seg = o.str("seg").ifEmpty { "today" },
        home = o.optJSONObject("home")?.let { RxNet.home(it) },
        collectedAt = if (o.isNull("collectedAt")) null else o.optLong("collectedAt").takeIf { it > 0L },
    )

    suspend fun visits(): List<CollectorVisit> =
        objs(call("collector_visits").optJSONArray("items")).map { visit(it) }
}
