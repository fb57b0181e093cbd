package com.garreto.blood

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.core.app.ApplicationProvider
import android.app.Activity
import androidx.test.core.app.ActivityScenario
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.doctor.SafetyText
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: LifoloApp then MainActivity reach the first screen; each link MainActivity reads opens its screen.
 *  (The saved stack across recreation: ScreenSaverTest.) */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test fun appStartsToItsFirstScreen() {
        // A first start signs nobody in and knows no area, so the area picker comes first, then the home tabs.
        startApp().use {
            compose.chooseArea()
            listOf("Home", "Health", "Services").forEach { assertTrue(it, compose.has(TitleCase.ui(it))) }
            compose.waitFor(TitleCase.ui("Create Request"))
            // Signing in with the emailed code puts the profile's icon where "Log in / Register" stood.
            compose.signIn(server, "rahim@example.com")
            compose.waitFor("Settings and Profile")
        }
    }

    /** Each link form MainActivity reads opens its screen over the start: a shared request (once the visitor has
     *  logged in, as it asks), a receipt check, a contact's safety invite, an organisation's invite and a payment's
     *  return (through PayReturnActivity); Back pops a linked screen, and a link it can't read opens the app's start. */
    @Test fun eachLinkOpensItsScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        server.login("mina@example.com")
        val id = runBlocking {
            RequestRepository.create(BloodRequest(requesterName = "Mina", patientGroup = "B+", hospital = "Sadar Hospital",
                lat = 21.45, lng = 91.97, neededByMillis = Rules.todayUtcMidnight() + 86_400_000L), "01711000000")
        }
        FirebaseAuth.getInstance().signOut()
        fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.packageName)
        ActivityScenario.launch<MainActivity>(link("https://community.example/r/$id")).use {
            compose.chooseArea()
            compose.waitFor("Log in to see and respond to this request")
            compose.type(TitleCase.ui("Email"), "rafi@example.com")
            compose.tap(TitleCase.ui("Send code"))
            // The code field shows once the server has sent the code.
            compose.waitFor(TitleCase.ui("6-digit code"))
            compose.type(TitleCase.ui("6-digit code"), server.code("Login code for rafi@example.com"))
            compose.tap(TitleCase.ui("Log in"))
            // The gate then loads the profile and carries the guest's area over to it; leaving before that would
            // leave the account without an area, which the next start asks for.
            compose.waitUntil(20_000) { compose.has("Your Profile") || LoginGate.pending.value == null }
            compose.waitFor("Sadar Hospital")
            compose.tap("Back")
            compose.waitFor(TitleCase.ui("Appointment"))
        }
        val opens = mapOf(
            "https://api.service.example/v/ABCD2345" to "No receipt has this code",
            "https://api.service.example/s/join/Tok_12345678" to SafetyText.linkGone(),
            "https://community.example/org/abc12345" to "Join an organisation",
            "https://community.example/r/" to TitleCase.ui("Appointment"),
        )
        // Each screen is closed as the user leaves it: the app keeps an open one for its next start.
        for ((url, shows) in opens) ActivityScenario.launch<MainActivity>(link(url)).use { compose.waitFor(shows); compose.back() }
        ActivityScenario.launch<Activity>(link("https://pay.example/pay/app/pay_1?biz=1")).use {
            ActivityScenario.launch<MainActivity>(shadowOf(app).nextStartedActivity).use { compose.waitFor(TitleCase.ui("Payment")); compose.back() }
        }
    }
}
