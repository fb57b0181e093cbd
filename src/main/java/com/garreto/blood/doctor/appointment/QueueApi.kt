/*
 * Wraps the doctor's queue and booking actions as suspend calls that all post to one server
 * endpoint, each tagged with an action name. Each public method builds a JSON body, sends it
 * through call, and maps the reply into queue model types using the shared null-tolerant readers.
 * The optional doctorUid is added to a body only when it is non-null. control takes a QueueChamber
 * of the kind that day produces and uses that chamber's queue state and date.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

// Doctor-side queue/bookings client: thin wrappers over /api/community. Every call suspends.

object QueueApi {

    /**
     * body.put returns the same object, so the caller's JSONObject gets the action key added and
     * is the one that is sent.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * A null array gives an empty list, and entries that are not objects are dropped; for example
     * [{...}, 5, {...}] yields two objects.
     */
    private fun objs(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    // A JSON null or a missing key means "no data", never a claimed 0.
    private fun longOrNull(o: JSONObject, k: String): Long? =
        if (o.isNull(k) || !o.has(k)) null else o.optLong(k)

    /**
     * A value that optDouble cannot read as a number comes back as NaN, and this maps it to null,
     * just like a missing key.
     */
    private fun dblOrNull(o: JSONObject, k: String): Double? =
        if (o.isNull(k) || !o.has(k)) null else o.optDouble(k).takeIf { !it.isNaN() }

    /**
     * Only the literal "new" or "again" is kept; blank or any other text becomes null.
     */
    private fun kindOf(o: JSONObject): String? =
        str(o, "feeKind").takeIf { it == "new" || it == "again" }

    /**
     * A null late object gives null; inside it, missing min or at fields read as 0.
     */
    private fun late(o: JSONObject?): LateInfo? =
        o?.let { LateInfo(it.optInt("min"), str(it, "note"), it.optLong("at"), str(it, "status")) }

    // One call for the dashboard reload: chambers with their queue state and rows
    // (bookings + walk-ins), plus the walk-in places.
    suspend fun day(doctorUid: String?): QueueDay {
        val r = call("queue_today", JSONObject().apply { if (doctorUid != null) put("doctorUid", doctorUid) })
        // A chamber with no queue object reads as not started, current 0, with no next. A next of
        // 0 or less becomes null, and avgMin defaults to 10.
        val chambers = objs(r.optJSONArray("chambers")).map { c ->
            val qo = c.optJSONObject("queue") ?: JSONObject()
            // In each row a NaN advance becomes 0.0 and a blank feeInvoiceId becomes null.
            // againDays is kept only when it is positive.
            QueueChamber(
                str(c, "chamberKey"),
                str(c, "name"),
                str(c, "nameBn"),
                c.optInt("avgMin", 10),
                QueueState(qo.optBoolean("started"), qo.optInt("current"), qo.optBoolean("paused"),
                    qo.optBoolean("finished"), qo.optInt("next").takeIf { it > 0 }),
                objs(c.optJSONArray("rows")).map { o ->
                    QueueRow(str(o, "id"), o.optInt("serial"), str(o, "name"),
                        str(o, "status"), str(o, "state"),
                        late(o.optJSONObject("late")),
                        o.optDouble("advance", 0.0).let { if (it.isNaN()) 0.0 else it }, o.optBoolean("walkin"),
                        str(o, "feeInvoiceId").takeIf { it.isNotBlank() },
                        o.optBoolean("arrived"),
                        kindOf(o), o.optBoolean("feeKindSet"),
                        dblOrNull(o, "fee"), longOrNull(o, "lastSeen"))
                },
                c.optLong("date", 0),
                // counts.waiting may be absent or null.
                c.optJSONObject("counts")?.takeIf { it.has("waiting") && !it.isNull("waiting") }?.optInt("waiting"),
                dblOrNull(c, "feeNew"),
                dblOrNull(c, "feeAgain"),
                c.optInt("againDays", 0).takeIf { it > 0 && !c.isNull("againDays") },
            )
        }
        // Places are parsed separately from chambers, so a reply with places but no chambers still
        // fills the walk-in list.
        val places = objs(r.optJSONArray("places")).map {
            WalkinPlace(str(it, "chamberKey"), str(it, "name"), str(it, "nameBn"))
        }
        return QueueDay(chambers, places)
    }

    // Sets a row's fee kind; the reply carries the resulting kind, fee and last visit.
    suspend fun feeKind(doctorUid: String?, row: QueueRow, kind: String?): FeeKindAnswer {
        // With org.json, putting a null kind removes the key, so a null kind sends no feeKind at
        // all. The id goes under walkinId or appointmentId depending on row.walkin.
        val body = JSONObject().put("feeKind", kind)
            .put(if (row.walkin) "walkinId" else "appointmentId", row.id)
            .apply { if (doctorUid != null) put("doctorUid", doctorUid) }
        val r = call("chamber_fee_kind_set", body)
        // The returned kind passes through the same filter as queue rows, so an unknown kind comes
        // back as null.
        return FeeKindAnswer(kindOf(r), r.optBoolean("feeKindSet"),
            dblOrNull(r, "fee"), longOrNull(r, "lastSeen"))
    }

    // Add a no-app patient into the named chamber's queue; returns the new serial.
    suspend fun walkinAdd(doctorUid: String?, chamberKey: String, name: String, phone: String): Int {
        // A blank phone is left out of the body rather than sent empty.
        val body = JSONObject().put("chamberKey", chamberKey).put("name", name)
            .apply { if (!phone.isBlank()) put("phone", phone) }
            .apply { if (doctorUid != null) put("doctorUid", doctorUid) }
        // If the reply has no serial, the result is 0.
        return call("chamber_walkin_add", body).optInt("serial")
    }

    suspend fun walkinCancel(doctorUid: String?, id: String) {
        val body = JSONObject().put("id", id)
            .apply { if (doctorUid != null) put("doctorUid", doctorUid) }
        // The reply is discarded, so the caller only learns of failure through whatever
        // ServerApi.post raises.
        call("chamber_walkin_cancel", body)
    }

    // Patient's own position + live ETA for a chamber booking.
    suspend fun patient(id: String): PatientQueueInfo {
        val r = call("appointment_queue", JSONObject().put("id", id))
        // When live is false, every other field of the reply is ignored.
        if (!r.optBoolean("live")) return PatientQueueInfo(false)
        return PatientQueueInfo(
            true, r.optInt("serial"), r.optBoolean("started"),
            r.optBoolean("paused"),
            r.optInt("current"), str(r, "state"), r.optInt("ahead"),
            r.optBoolean("later"), r.optInt("avgMin", 10),
            longOrNull(r, "eta"), longOrNull(r, "etaLow"),
            longOrNull(r, "etaHigh"), longOrNull(r, "arriveBy"),
            late(r.optJSONObject("late")), r.optBoolean("canLate"),
        )
    }

    suspend fun askLate(id: String, minutes: Int, note: String) {
        call("appointment_late", JSONObject().put("id", id).put("minutes", minutes).put("note", note))
    }

    suspend fun reply(id: String, op: String) {
        call("appointment_late_reply", JSONObject().put("id", id).put("op", op))
    }

    suspend fun confirm(doctorUid: String?, id: String) {
        // confirm and noShow send the same action; they differ only in op, and both send an empty
        // providerNote.
        call("appointment_update", JSONObject().put("id", id).put("op", "confirm").put("providerNote", "")
            .apply { if (doctorUid != null) put("doctorUid", doctorUid) })
    }

    suspend fun noShow(doctorUid: String?, id: String) {
        call(
            "appointment_update",
            JSONObject().put("id", id).put("op", "no_show").put("providerNote", "")
                .apply { if (doctorUid != null) put("doctorUid", doctorUid) },
        )
    }

    // Controls on the live queue. `expect` is the serial the doctor is looking at;
    // returns the server's stale flag.
    suspend fun control(doctorUid: String?, chamber: QueueChamber, op: String, appointmentId: String? = null): Boolean {
        // expect is the current serial only once the queue has started, otherwise 0; for example,
        // a started queue at current 7 sends 7. date is sent only when positive, since day reads a
        // missing date as 0.
        val body = JSONObject().put("chamberKey", chamber.chamberKey).put("op", op)
            .put("expect", if (chamber.queue.started) chamber.queue.current else 0)
            .apply { if (chamber.date > 0) put("date", chamber.date) }
            .apply { if (doctorUid != null) put("doctorUid", doctorUid) }
            .apply { if (appointmentId != null) put("appointmentId", appointmentId) }
        // The result is false when the reply has no stale flag.
        return call("queue_control", body).optBoolean("stale")
    }

    // For callers that want just the chambers.
    suspend fun today(doctorUid: String?): List<QueueChamber> = day(doctorUid).chambers
}
