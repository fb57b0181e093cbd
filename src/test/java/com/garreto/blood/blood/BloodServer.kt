package com.garreto.blood.blood

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The in-process stub server for the blood tests, and sign-in through the app's ServerApi. */
class BloodServer : ExternalResource() {
    private val printed = ByteArrayOutputStream()
    val server = StubServer(PrintStream(printed, true))

    override fun before() {
        // The compose rule's host activity.
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        System.setProperty("lifolo.server", server.start(0))
        FirebaseAuth.getInstance().signOut()
    }

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        LoginGate.uid.value = null
        System.clearProperty("lifolo.server")
        server.stop()
    }

    /** Signs in as [email] with the emailed code, as the login screen does; [profile] fields are kept on the server. */
    fun signIn(email: String, profile: JSONObject = JSONObject()): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        val code = Regex("Login code for $email: (\\d{6})").findAll(printed.toString()).last().groupValues[1]
        val uid = FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code)).await().user!!.uid
        val saved = server.state.users.getValue(uid).profile
        profile.keys().forEach { saved.put(it, profile.get(it)) }
        // The app's gate knows the signed-in user, as after its login.
        LoginGate.uid.value = uid
        uid
    }

    fun table(name: String) = server.state.table(name)
}
