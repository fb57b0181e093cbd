package com.garreto.blood.rx

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.garreto.blood.StubServerRule
import com.garreto.blood.chooseArea
import com.garreto.blood.has
import com.garreto.blood.signIn
import com.garreto.blood.tap
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/** The in-process stub server for the prescription tests, and sign-in through the app's ServerApi. */
class RxServer : StubServerRule() {
    init {
        // Templates are a feature the backend's operator turns on.
        server.action("features") { JSONObject().put("v", 1).put("keys", JSONObject().put(com.garreto.blood.core.Features.RX_TEMPLATES, true)) }
    }

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = login(email)

    /** A user [email] who has told the app their name and mobile, signed out again, as the app's own sign-in finds them. */
    fun person(email: String, name: String, phone: String): String = signIn(email).also { uid ->
        server.state.users.getValue(uid).profile.put("name", name).put("phone", phone)
        FirebaseAuth.getInstance().signOut()
    }

    /** A doctor whose badge the admin approved and whose chamber is listed, so My Work holds "My chamber". */
    fun doctor(email: String): String = person(email, "Dr Karim", "01711000001").also { uid ->
        server.state.table("badges")[uid] = JSONObject().put("type", "doctor").put("status", "approved").put("regNo", "A-12345")
        server.state.table("providers")[uid] = JSONObject().put("uid", uid).put("type", "doctor").put("name", "Dr Karim")
            .put("listed", true).put("chambers", JSONArray())
    }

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
        RxApi.doctorList().first { it.id == id }.also { FirebaseAuth.getInstance().signOut() }
    }
}

/** From the app's start, the doctor [email] (see [RxServer.doctor]) signs in and opens My Work's chamber. */
fun ComposeTestRule.openChamber(rx: RxServer, email: String) {
    chooseArea()
    signIn(rx, email)
    // The gate shows the kept profile again after a sign-in: it is saved as it stands.
    if (has("Your Profile")) tap("Save")
    tap("My Work")
    tap("My Chamber")
}

/** The compose rule of the jobs' tests: the app's coroutines come back on the main looper, as on a phone. */
fun rxComposeRule() = com.garreto.blood.ambulance.PhoneComposeRule()
