package com.garreto.blood.shop.counter

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.StubServerRule
import com.garreto.blood.net
import com.garreto.blood.core.security.SoftKeyStore
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** The in-process stub server for the counter tests: the app's backend and its offline host. */
class CounterServer : com.garreto.blood.shop.ShopServer() {
    override fun before() {
        SoftKeyStore.install()
        // A phone's default FirebaseApp is started at launch (firebase-common's provider, from the app's google-services
        // values in strings.xml); the shop's bearer token reads it.
        val app = ApplicationProvider.getApplicationContext<Context>()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // The test machine has internet: the default network says so, as a phone's does.
        net(true)
        super.before()
        System.setProperty("lifolo.shop", System.getProperty("lifolo.server"))
    }

    override fun after() {
        super.after()
        System.clearProperty("lifolo.shop")
    }

    /** Signs in as [email] with the emailed code; answers the uid, which is also its own pharmacy's id. */
    fun signIn(email: String, name: String): String {
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", name)
        server.state.table("pharmacys")[uid] = JSONObject().put("id", uid).put("ownerUid", uid).put("name", "Nabil Pharmacy")
        return uid
    }
}

/** Runs [block] on the main thread as a screen does (Desk's work comes back there), turning the main looper till it ends. */
fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
    val job = CoroutineScope(Dispatchers.Main).async(block = block)
    val end = System.currentTimeMillis() + 120_000
    while (!job.isCompleted && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    if (!job.isCompleted) job.cancel()
    return runBlocking { job.await() }
}
