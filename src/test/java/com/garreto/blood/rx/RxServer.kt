package com.garreto.blood.rx

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/** The in-process stub server for the prescription tests, and sign-in through the app's ServerApi. */
class RxServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = login(email)

    /** A listed shop of [table] ("pharmacies" or "labs") in Dhaka; the pharmacy and lab parts open them in the app. */
    fun shop(table: String, name: String, homeCollection: Boolean = false): String {
        val id = server.state.newId()
        server.state.table(table)[id] = JSONObject().put("id", id).put("name", name).put("phone", "01711000002")
            .put("address", "Mirpur 10").put("district", "ঢাকা").put("status", "approved").put("online", true)
            .put("homeCollection", homeCollection).put("ownerUid", "")
        return id
    }

    /** The doctor [email] writes a prescription for a patient; answers it as the doctor sees it. */
    fun write(email: String, followUpDays: Int = 0): Rx = runBlocking {
        signIn(email)
        val id = RxApi.create(JSONObject()
            .put("patient", JSONObject().put("name", "Rahim").put("age", 40).put("gender", "m"))
            .put("diagnosis", "Fever")
            .put("medicines", JSONArray().put(JSONObject().put("name", "Napa").put("dose", "1+0+1").put("days", 5)))
            .put("tests", JSONArray().put("CBC").put("ESR"))
            .put("followUpDays", followUpDays))
        RxApi.doctorList().first { it.id == id }
    }
}
