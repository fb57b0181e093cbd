package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The in-process stub server for the work tests, and sign-in through the app's ServerApi. */
class WorkServer : ExternalResource() {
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
    fun signIn(email: String): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        val code = Regex("Login code for $email: (\\d{6})").findAll(printed.toString()).last().groupValues[1]
        val uid = FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code)).await().user!!.uid
        server.state.users.getValue(uid).profile.put("name", email.substringBefore('@'))
        uid
    }

    /** A live business of [uid], as the pharmacy or lab part leaves it once approved. */
    fun shop(table: String, uid: String, name: String): String {
        val id = server.state.newId()
        server.state.table(table)[id] = JSONObject().put("id", id).put("ownerUid", uid).put("name", name).put("status", "approved")
        return id
    }
}
