package com.garreto.blood.pharmacy

import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The in-process stub server for the pharmacy tests, and sign-in through the app's ServerApi. */
class PharmServer : ExternalResource() {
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
        FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code)).await().user!!.uid
    }

    /** The admin's review, which is not part of these jobs: every waiting pharmacy goes live. */
    fun approveAll() {
        server.state.table("pharmacies").values.forEach { it.put("status", "approved") }
    }

    /** An owner opens a 24-hour pharmacy in [district]; answers its id once approved. */
    fun openShop(email: String, name: String, district: String = "ঢাকা"): String = runBlocking {
        signIn(email)
        Pharmacies.save(name, "DL-1", "01711000001", district, null, "Mirpur 10", 23.8, 90.36,
            true, "", "", true, "within 2 km", 10, asNew = true)
        approveAll()
        Pharmacies.mine()!!.id
    }
}
