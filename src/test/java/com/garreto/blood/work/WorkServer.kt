package com.garreto.blood.work

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/** The in-process stub server for the work tests, and sign-in through the app's ServerApi. */
class WorkServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String {
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", email.substringBefore('@'))
        return uid
    }

    /** A live business of [uid], as the pharmacy or lab part leaves it once approved. */
    fun shop(table: String, uid: String, name: String): String {
        val id = server.state.newId()
        server.state.table(table)[id] = JSONObject().put("id", id).put("ownerUid", uid).put("name", name).put("status", "approved")
        return id
    }
}
