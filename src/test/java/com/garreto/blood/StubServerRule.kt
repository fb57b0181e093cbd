package com.garreto.blood

import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The in-process stub server a part's tests run against (-Dlifolo.server), and sign-in through the app's ServerApi. */
open class StubServerRule(admins: Set<String> = emptySet()) : ExternalResource() {
    private val printed = ByteArrayOutputStream()
    val server = StubServer(PrintStream(printed, true), admins)

    override fun before() {
        System.setProperty("lifolo.server", server.start(0))
        FirebaseAuth.getInstance().signOut()
    }

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("lifolo.server")
        server.stop()
        // FileProvider keeps the folders of the first test's app for good; each test's app has its own.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Switches on at the server every feature the app knows, as the start command does. */
    fun allFeatures() = server.action("features") {
        org.json.JSONObject().put("v", 1).put("keys", org.json.JSONObject().apply { com.garreto.blood.core.Features.KEYS.forEach { put(it, true) } })
    }

    /** The last line the server printed for [what] ("Login code for a@b.c"), its six digits. */
    fun code(what: String): String = Regex("$what: (\\d{6})").findAll(printed.toString()).last().groupValues[1]

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun login(email: String): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code("Login code for $email"))).await().user!!.uid
    }
}
