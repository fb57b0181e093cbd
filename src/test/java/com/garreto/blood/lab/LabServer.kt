package com.garreto.blood.lab

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * The in-process stub server for the lab tests, sign-in through the app's ServerApi, and the rows
 * that other parts' jobs make before a lab's work starts (an approved lab, a doctor's prescription,
 * a patient's home-visit order, a staff row).
 */
class LabServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = login(email)

    /** [ownerUid]'s lab, already approved (the admin's review is not part of these jobs); answers its id. */
    fun lab(ownerUid: String): String {
        val id = server.state.newId()
        server.state.table("labs")[id] = JSONObject().put("id", id).put("ownerUid", ownerUid).put("name", "Popular Diagnostic")
            .put("phone", "01711000002").put("address", "Dhanmondi 2").put("district", "ঢাকা")
            .put("status", "approved").put("homeCollection", true)
        return id
    }

    /** A doctor's prescription for a 40-year-old man with [tests], as rx_create keeps it; answers its code. */
    fun rx(vararg tests: String): String {
        val id = server.state.newId()
        server.state.table("rx")[id] = JSONObject().put("id", id).put("code", "4815162342").put("status", "active")
            .put("doctor", JSONObject().put("name", "Dr. Rahman"))
            .put("patient", JSONObject().put("name", "Karim").put("age", 40).put("gender", "male"))
            .put("tests", JSONArray(tests.toList())).put("patientUid", "").put("createdAt", System.currentTimeMillis())
        return "4815162342"
    }

    /** A patient's order at [labId] asking for a home visit this morning, as rx_send_lab keeps it; answers its id. */
    fun homeOrder(labId: String, patient: String = "Salma"): String {
        val id = server.state.newId()
        server.state.table("rxlaborders")[id] = JSONObject().put("id", id).put("rxId", "rx1").put("labId", labId)
            .put("code", "11112222").put("patientName", patient).put("patientAge", 30).put("patientGender", "female")
            .put("tests", JSONArray(listOf("HbA1c"))).put("status", "sent").put("createdAt", System.currentTimeMillis())
            .put("home", JSONObject().put("status", "requested").put("date", System.currentTimeMillis()).put("slot", "morning")
                .put("address", "House 5, Road 3").put("phone", "01811000003"))
        return id
    }

    /** [uid] joins [labId]'s staff as [set] with [perms] (the owner's invite is the work part's job); answers the staff id. */
    fun staff(labId: String, uid: String, name: String, set: String, vararg perms: String): String {
        val id = server.state.newId()
        server.state.table("staff")[id] = JSONObject().put("id", id).put("kind", "lab").put("bizId", labId).put("uid", uid).put("name", name)
            .put("status", "active").put("set", set).put("perms", JSONArray(perms.toList()))
        return id
    }
}
