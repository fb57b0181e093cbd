package com.garreto.blood.doctor

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi

/** The in-process stub server for the doctor and health tests, signing in through ServerApi. */
class DoctorServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String {
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", email.substringBefore('@').replaceFirstChar { it.uppercase() })
        return uid
    }
}
