/*
 * Wraps the server's rx_* community actions as suspend functions that return prescription,
 * patient, team and assistant models. Every public method posts through call, which writes the
 * action name into the JSON body. Replies are then mapped by helpers such as objs, patient, fill,
 * team and doctorOf, or by Rx.parse and RxNet.doctorLabs. Most readers tolerate missing arrays and
 * keys, but get, doctorGet, addPatient and markDone use getJSONObject, which throws when the item
 * or patient object is absent.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.appointment.OnlinePay
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/** Client for the `rx_*` actions on the community endpoint. */
object RxApi {

    // Stamps the action name onto the body and posts it to the community endpoint.
    private suspend fun call(action: String, body: JSONObject = JSONObject()) =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * A null array gives an empty list. Entries that are not objects are dropped, so [ {...}, 3,
     * {...} ] yields two objects.
     */
    private fun objs(array: JSONArray?): List<JSONObject> {
        if (array == null) return emptyList()
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
    }

    // Null when the key is missing or explicitly null.
    private fun JSONObject.intN(key: String): Int? =
        if (!isNull(key) && has(key)) optInt(key) else null

    /**
     * Age fields go through intN and stay null when absent. The boolean flags fall back to false
     * when missing.
     */
    private fun patient(o: JSONObject): RxPatient = RxPatient(o.str("id"), o.str("name"), o.intN("age"),
        o.str("gender"), o.str("phone"), o.optBoolean("linked"), o.intN("ageMonths"), o.str("allergy"),
        o.optBoolean("pregnant"))

    /**
     * Returns an empty string when the reply carries no id.
     */
    suspend fun create(body: JSONObject): String =
        RxApi.call("rx_create", body).optString("id")

    suspend fun mine(): List<Rx> =
        objs(RxApi.call("rx_mine").optJSONArray("items")).map { Rx.parse(it) }

    suspend fun doctorList(): List<Rx> =
        objs(RxApi.call("rx_doctor_list").optJSONArray("items")).map { Rx.parse(it) }

    suspend fun get(id: String): Rx =
        RxApi.call("rx_get", JSONObject().put("id", id)).getJSONObject("item").let { Rx.parse(it) }

    /**
     * Uses the same rx_get action as get and differs only by the asUid key, sent as an empty
     * string.
     */
    suspend fun doctorGet(id: String): Rx = call("rx_get", JSONObject().apply { put("id", id); put("asUid", "") })
        .getJSONObject("item").let(Rx::parse)

    // Lab orders attached to a prescription.
    suspend fun doctorLabs(id: String): List<DoctorLab> =
        RxNet.doctorLabs(call("rx_get", JSONObject().apply { put("id", id); put("asUid", "") }).optJSONArray("labOrders"))

    // Lab orders and recorded substitutions of a prescription.
    suspend fun doctorView(id: String): Pair<List<DoctorLab>, List<RxSubstitution>> {
        // One request feeds both halves of the pair. Substitutions are read from inside item,
        // while lab orders come from the top level of the reply.
        val r = call("rx_get", JSONObject().apply { put("id", id); put("asUid", "") })
        // A substitution that RxGiven.parse returns null for is skipped. A missing index i becomes
        // 0.
        val subs = objs(r.optJSONObject("item")?.optJSONArray("substitutions")).mapNotNull { s ->
            RxGiven.parse(s)?.let { RxSubstitution(s.optInt("i"), it) }
        }
        return RxNet.doctorLabs(r.optJSONArray("labOrders")) to subs
    }

    // A patient's prescriptions and lab orders, looked up by rx patient or by appointment.
    suspend fun patientHistory(target: RxTarget): RxHistory {
        // rxPatientId takes precedence. appointmentId is sent only when rxPatientId is null.
        val key = if (target.rxPatientId != null) "rxPatientId" to target.rxPatientId else "appointmentId" to target.appointmentId
        val r = call("rx_patient_history", JSONObject().apply { put(key.first, key.second) })
        return RxHistory(objs(r.optJSONArray("items")).map(Rx::parse), RxNet.doctorLabs(r.optJSONArray("labOrders")))
    }

    suspend fun addPatient(doctorUid: String?, name: String, age: Int?, ageMonths: Int?, gender: String, phone: String): RxPatient =
        call("rx_patient_add", JSONObject().apply {
            // Null ages are sent as explicit JSON nulls rather than left out. doctorUid, by
            // contrast, is omitted when null.
            put("name", name); put("age", age ?: JSONObject.NULL); put("ageMonths", ageMonths ?: JSONObject.NULL)
            put("gender", gender); put("phone", phone)
            if (doctorUid != null) put("doctorUid", doctorUid)
        }).getJSONObject("patient").let(::patient)

    suspend fun markDone(id: String, done: Boolean): Rx =
        call("rx_mark_done", JSONObject().apply { put("id", id); put("done", done) })
            .getJSONObject("item").let(Rx::parse)

    // Patient book: saved patients, appointments and app patients, optionally for another doctor.
    suspend fun patients(doctorUid: String? = null): RxPatientsData {
        // Without doctorUid the key is left out entirely.
        val r = call("rx_patients", JSONObject().apply { if (doctorUid != null) put("doctorUid", doctorUid) })
        return RxPatientsData(
            objs(r.optJSONArray("patients")).map(::patient),
            objs(r.optJSONArray("appointments")).map {
                // A missing, zero or negative serial becomes null. A blank status becomes
                // "confirmed".
                RxAppt(it.str("id"), it.str("name"), it.optLong("date"),
                    it.optInt("serial").takeIf { s -> s > 0 }, it.str("chamber"),
                    it.optBoolean("online"), OnlinePay.parse(it),
                    it.str("start"), it.str("status").ifBlank { "confirmed" }, it.fill())
            },
            objs(r.optJSONArray("appPatients")).map {
                RxAppPatient(it.str("appointmentId"), it.str("name"), it.optInt("count"),
                    it.optLong("last"), it.fill())
            },
        )
    }

    /**
     * Shared by appointments and app patients, so both carry the same prefill fields.
     */
    private fun JSONObject.fill() = RxFill(intN("age"), str("gender"), intN("chamberIndex"),
        str("allergy"), optBoolean("pregnant"))

    /**
     * A missing allowed flag counts as true and a missing max as 5. Each team call below returns
     * the team rebuilt from the reply.
     */
    private fun team(o: JSONObject): RxTeam = RxTeam(o.optBoolean("allowed", true), o.optInt("max", 5),
        objs(o.optJSONArray("members")).map { RxTeamMember(it.str("email"), it.str("status"), it.str("name")) })

    /**
     * A blank type defaults to "doctor".
     */
    private fun doctorOf(o: JSONObject): RxDoctor = RxDoctor(
        o.str("doctorUid"), o.str("name"), o.str("degrees"), o.str("type").ifBlank { "doctor" })

    /**
     * Sends the same action as assistingAll but ignores the invites array.
     */
    suspend fun assisting(): List<RxDoctor> =
        objs(call("rx_assisting").optJSONArray("items")).map(::doctorOf)

    // Doctors being assisted, and pending invites.
    suspend fun assistingAll(): Pair<List<RxDoctor>, List<RxDoctor>> {
        val r = call("rx_assisting")
        return objs(r.optJSONArray("items")).map(::doctorOf) to objs(r.optJSONArray("invites")).map(::doctorOf)
    }

    /**
     * The note is sent only when it is non-blank. The raw reply is returned unparsed.
     */
    suspend fun cancel(id: String, reason: String, note: String?): Any? =
        call("rx_cancel", JSONObject().apply { put("id", id); put("reason", reason)
            if (!note.isNullOrBlank()) put("note", note) })

    /**
     * Returns the added count, or 0 when the reply lacks it.
     */
    suspend fun claim(code: String, phone: String): Int =
        call("rx_claim", JSONObject().apply { put("code", code); put("phone", phone) }).optInt("added")

    suspend fun unclaim(id: String): Any? =
        call("rx_unclaim", JSONObject().put("id", id))

    /**
     * Falls back to a default RxRules when rxRules is missing or does not parse.
     */
    suspend fun myRules(): Practice.RxRules =
        Practice.RxRules.parse(call("rx_me").optJSONObject("rxRules")) ?: Practice.RxRules()

    suspend fun team(): RxTeam =
        team(call("rx_team"))

    suspend fun teamAdd(email: String): RxTeam =
        team(call("rx_team_add", JSONObject().put("email", email)))

    suspend fun teamRemove(email: String): RxTeam =
        team(call("rx_team_remove", JSONObject().put("email", email)))

    suspend fun teamRespond(doctorUid: String, accept: Boolean): Any? =
        call("rx_team_respond", JSONObject().apply { put("doctorUid", doctorUid); put("accept", accept) })
}
