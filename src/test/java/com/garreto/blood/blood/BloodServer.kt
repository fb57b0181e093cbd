package com.garreto.blood.blood

import com.garreto.blood.listComposeHost
import com.garreto.blood.StubServerRule
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject
import kotlinx.coroutines.test.StandardTestDispatcher

/** The in-process stub server for the blood tests, and sign-in through the app's ServerApi. */
class BloodServer : StubServerRule() {
    /** For `PhoneComposeRule(main)`: the app's coroutines resume on the main thread, as on a phone and in StartApp. */
    val main = StandardTestDispatcher()

    override fun before() {
        listComposeHost()
        super.before()
        allFeatures()
    }

    override fun after() {
        super.after()
        LoginGate.uid.value = null
    }

    /** Signs in as [email] with the emailed code, as the login screen does; [profile] fields are kept on the server. */
    fun signIn(email: String, profile: JSONObject = JSONObject()): String {
        val uid = login(email)
        val saved = server.state.users.getValue(uid).profile
        profile.keys().forEach { saved.put(it, profile.get(it)) }
        // The app's gate knows the signed-in user, as after its login.
        LoginGate.uid.value = uid
        return uid
    }

    fun table(name: String) = server.state.table(name)
}
