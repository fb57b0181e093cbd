package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The in-process stub server for the ambulance tests, and sign-in through the app's ServerApi. */
class AmbServer : ExternalResource() {
    private val printed = ByteArrayOutputStream()
    val server = StubServer(PrintStream(printed, true))

    override fun before() {
        System.setProperty("lifolo.server", server.start(0))
        FirebaseAuth.getInstance().signOut()
    }

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("lifolo.server")
        server.stop()
    }

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, name: String? = null): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        val code = Regex("Login code for $email: (\\d{6})").findAll(printed.toString()).last().groupValues[1]
        val uid = FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code)).await().user!!.uid
        val profile = server.state.users.getValue(uid).profile
        if (name != null || !profile.has("name")) profile.put("name", name ?: email.substringBefore('@'))
        uid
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
