package com.garreto.blood.doctor

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.MainActivity
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.back
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Safety check-in: a worker names a watcher by link, goes out to a visit, and the watcher sees it. */
@RunWith(AndroidJUnit4::class)
class SafetyCheckinTest {
    @get:Rule(order = 0) val doc = DoctorServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** The nurse's brother opens her invite link in the app and agrees; from My Work's agreed visit she says she is
     *  leaving (an hour later than offered), two hours late asks for later, then is back, and her brother sees the outing. */
    @Test
    fun goJoinByLinkAndWatch() {
        val nurse = doc.signIn("nurse@example.com")
        doc.server.state.table("badges")[nurse] = JSONObject().put("type", "nurse").put("status", "approved")
        compose.startSignedIn(doc, "nurse@example.com").use { compose.turnHomeVisitsOn("My Home Care", "General nursing", "Injection") }
        val link = runBlocking {
            doc.signIn("nurse@example.com")
            val link = SafetyApi.contactSet("account").second!!
            doc.signIn("patient@example.com")
            val day = HomeWhen.today(System.currentTimeMillis()) + 86_400_000L
            val id = HomeBookApi.book(HomeBookApi.bookBody(nurse, day, "10:00", "ঢাকা", 5, listOf("injection"), "House 1", "01811000000", "", "Rahim")).id
            doc.signIn("nurse@example.com")
            HomeBookApi.answer(id, true)
            link
        }

        compose.startSignedIn(doc, "brother@example.com").close()
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)).use {
            compose.waitFor("Nurse wants you as their trusted person")
            compose.tap("Agree")
            compose.waitUntil(20_000) { !compose.has("trusted person") }
        }

        compose.startSignedIn(doc, "nurse@example.com").use {
            compose.tap("My Work")
            compose.tap("My Home Care")
            compose.tap("Agreed")
            compose.tap("Rahim")
            compose.tap("Leaving now")
            compose.waitFor("Brother")
            compose.tap("Later")
            compose.tap("Leaving now")
            compose.waitUntil(20_000) { doc.server.state.table("safetyCheckins").isNotEmpty() }
            val out = doc.server.state.table("safetyCheckins").values.single()
            assertEquals(3.0, (out.getLong("backBy") - out.getLong("startedAt")) / 3_600_000.0, 0.01)
            // Two hours overdue, "Later" gives her an hour from now.
            out.put("backBy", System.currentTimeMillis() - 7_200_000L)
            compose.back()
            compose.tap("Later")
            compose.tap("Later")
            compose.waitUntil(20_000) { out.getLong("backBy") > System.currentTimeMillis() }
            compose.tap("I am back")
            compose.waitUntil(20_000) { doc.server.state.table("safetyCheckins").values.single().optString("status") == "back" }
        }

        doc.signIn("brother@example.com")
        val watching = runBlocking { SafetyApi.watching() }
        assertEquals("Nurse", watching.people.single().second)
        assertEquals("back", watching.items.single().status)
    }
}
