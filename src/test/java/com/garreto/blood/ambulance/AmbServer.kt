package com.garreto.blood.ambulance

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi

/** The in-process stub server for the ambulance tests, and sign-in through the app's ServerApi. */
class AmbServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, name: String? = null): String {
        val uid = login(email)
        val profile = server.state.users.getValue(uid).profile
        if (name != null || !profile.has("name")) profile.put("name", name ?: email.substringBefore('@'))
        return uid
    }

    /** The admin's review, which is not part of these jobs: every waiting listing goes live. */
    fun approveAll() {
        server.state.table("ambulances").values.forEach { it.put("status", "approved").put("available", true) }
    }

    /** [uid] drives car [carId], as the work part's staff invite leaves it once accepted. */
    fun addDriver(carId: String, uid: String) {
        val id = server.state.newId()
        server.state.table("staff")[id] = org.json.JSONObject().put("id", id).put("kind", "ambulance")
            .put("bizId", carId).put("uid", uid).put("status", "active")
    }
}
