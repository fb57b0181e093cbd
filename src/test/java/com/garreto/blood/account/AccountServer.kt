package com.garreto.blood.account

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi

/** The in-process stub server for the account tests, and sign-in through the app's ServerApi. */
class AccountServer : StubServerRule(setOf("admin@example.com")) {
    override fun after() {
        super.after()
        AccountState.clear()
    }

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, name: String = email.substringBefore('@')): String {
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", name)
        return uid
    }
}
