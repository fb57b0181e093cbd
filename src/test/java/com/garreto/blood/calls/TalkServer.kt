package com.garreto.blood.calls

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.garreto.blood.StubServerRule
import com.garreto.blood.notification
import com.garreto.blood.push
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.notify.BloodMessagingService
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The in-process stub server for the talk tests, sign-in through the app's ServerApi, and what a phone's system
 *  does around the app: time passing, a push handed to BloodMessagingService, a tap on a posted notification. */
class TalkServer : StubServerRule() {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    // Every feature the app knows is on, as the start command has them.
    init { server.action("features") { JSONObject().put("v", 1).put("keys", JSONObject(Features.KEYS.associateWith { true })) } }

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = login(email)

    /** Lets the main looper's time and background sends run until [done] holds (at most 10 s). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        val held = { synchronized(server.state) { done() } }
        while (!held() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue("timed out", held())
    }

    /** Mina's open B+ request at Sadar Hospital in Cox's Bazar that Rafi, a donor there, agreed to give for; then
     *  nobody is signed in. Answers the request's id, Mina's uid and Rafi's. */
    fun requestWithDonor(): Triple<String, String, String> {
        val (mina, rafi) = listOf("Mina", "Rafi").mapIndexed { i, name ->
            signIn("${name.lowercase()}@example.com").also {
                server.state.users.getValue(it).profile.put("name", name).put("phone", "0171100000$i").put("bloodGroup", "B+")
                    .put("lat", 21.45).put("lng", 91.97).put("maxKm", 10).put("weightKg", 65)
                    .put("birthDateMillis", System.currentTimeMillis() - 30L * 365 * 86_400_000L)
            }
        }
        signIn("mina@example.com")
        val id = runBlocking {
            RequestRepository.create(BloodRequest(requesterName = "Mina", patientGroup = "B+", bags = 2, hospital = "Sadar Hospital",
                placeName = "Cox's Bazar", lat = 21.45, lng = 91.97, neededByMillis = Rules.todayUtcMidnight() + 86_400_000L), "01711000000")
        }
        signIn("rafi@example.com")
        runBlocking { ServerApi.respond(id) }
        FirebaseAuth.getInstance().signOut()
        return Triple(id, mina, rafi)
    }

    /** The last push the server sent [uid]. */
    fun lastPush(uid: String): JSONObject = server.state.table("pushes").values.last { it.getString("uid") == uid }.getJSONObject("data")

    /** Hands [data] to BloodMessagingService as the phone's system hands it a push. */
    fun deliver(data: JSONObject) = push(data.keys().asSequence().associateWith { data.get(it).toString() })

    /** Hands BloodMessagingService a new push token, as the phone's system does when it issues one. */
    fun deliverToken(token: String) = messaging().onNewToken(token)

    private fun messaging() = Robolectric.buildService(BloodMessagingService::class.java).create().get()

    /** Taps the posted notification titled [title]: its screen opens in [open]'s activity, as a running single-top
     *  activity takes a new intent. */
    fun <A : Activity> tapNotification(title: String, open: ActivityScenario<A>) {
        val intent = shadowOf(notification(title).contentIntent).savedIntent
        open.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
    }
}
