package com.garreto.blood.account

import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The in-process stub server for the account tests, and sign-in through the app's ServerApi. */
class AccountServer : ExternalResource() {
    private val printed = ByteArrayOutputStream()
    val server = StubServer(PrintStream(printed, true), admins = setOf("admin@example.com"))

    override fun before() {
        System.setProperty("lifolo.server", server.start(0))
        FirebaseAuth.getInstance().signOut()
    }

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        AccountState.clear()
        System.clearProperty("lifolo.server")
        server.stop()
    }

    /** The last line the server printed for [what] ("Login code for a@b.c"), its six digits. */
    fun code(what: String): String = Regex("$what: (\\d{6})").findAll(printed.toString()).last().groupValues[1]

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, name: String = email.substringBefore('@')): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        val token = ServerApi.verifyLoginCode(email, code("Login code for $email"))
        val uid = FirebaseAuth.getInstance().signInWithCustomToken(token).await().user!!.uid
        server.state.users.getValue(uid).profile.put("name", name)
        uid
    }
}
