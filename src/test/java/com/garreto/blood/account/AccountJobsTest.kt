/*
 * End-to-end tests of the account screens, run under Robolectric. Each test starts the app, signs
 * in through the profile tab and taps through one job as a user would. It then checks the result
 * in the stub server's own tables through srv.server.state rather than only on screen. Some tests
 * first build state directly, either by writing server tables or by calling the app's API objects
 * under a signed-in session. Those tests then sign out, so the app opens as a guest and the test
 * signs in through the UI like a user.
 */
package com.garreto.blood.account

import android.Manifest
import android.app.Application
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.AmbLocation
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.AmbRequests
import com.garreto.blood.ambulance.Dest
import com.garreto.blood.chooseArea
import com.garreto.blood.community.Community
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.health.WeightApi
import com.garreto.blood.notification
import com.garreto.blood.push
import com.garreto.blood.rx.RxApi
import com.google.firebase.auth.FirebaseAuth
import com.garreto.blood.has
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The account part's jobs, each from the app's start through a user's taps, against the stub server. */
@RunWith(AndroidJUnit4::class)
class AccountJobsTest {
    /**
     * Lower order is the outer rule in JUnit, so the server starts before the compose rule sets up
     * and stops only after it has finished.
     */
    @get:Rule(order = 0) val srv = AccountServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /**
     * Reads the profile JSON the server holds for the uid, not the app's copy; getValue throws if
     * the server has no user with that uid.
     */
    private fun profile(uid: String) = srv.server.state.users.getValue(uid).profile

    /**
     * Email-code sign-in followed by log out: afterwards the app must be a guest with no uid and
     * must still load the area's requests.
     */
    @Test
    fun signInWithEmailedCodeAndLogOut() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            assertEquals("rahim@example.com", AuthRepository.currentEmail)
            compose.tap("Log out")
            // The app is a guest's again: the login entry is back and the area's requests load.
            compose.waitFor("Log in / Register")
            // A uid left behind in LoginGate would keep part of the app signed in after the
            // logout.
            assertNull(LoginGate.uid.value)
            compose.waitFor("No blood requests nearby")
            // An empty list can also appear after a failed load, so this rules out the error
            // message.
            assertFalse(compose.has("Couldn't load requests"))
        }
    }

    @Test
    fun guestBrowsesByAreaAndChangesIt() {
        // Seeds one open request straight into the server's table, needed by a day (86_400_000 ms)
        // from now. Its coordinates are what put it in the first chosen area and not in the
        // second, as the later asserts expect.
        srv.server.state.table("requests")["r1"] = JSONObject().put("id", "r1").put("status", "open").put("requesterUid", "u9")
            .put("patientGroup", "AB-").put("hospital", "Sadar Hospital").put("lat", 21.44).put("lng", 91.97)
            .put("neededByMillis", System.currentTimeMillis() + 86_400_000L)
        startApp().use {
            compose.chooseArea("Coxsbazar")
            compose.waitFor("Sadar Hospital")
            // Changing the area must reload the list, so the first area's request disappears.
            compose.tap("Change")
            compose.tap("Kishoreganj")
            compose.waitFor("No blood requests nearby")
            assertFalse(compose.has("Sadar Hospital"))
        }
    }

    @Test
    fun editProfile() {
        // Covers both the validation path and the success path of the profile form.
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Edit profile")
            // Saving an empty name must be refused on the phone with "Enter your name".
            compose.type("Your name", "")
            compose.tap("Save")
            compose.waitFor("Enter your name")
            // The name is typed in lower case but is expected back as "Rahim Hossain", both on
            // screen and on the server.
            compose.type("Your name", "rahim hossain")
            compose.tap("Save")
            // The form closes once the server has the name (before, the field itself shows it).
            compose.waitUntil(20_000) { !compose.has("Your name") && compose.has("Rahim Hossain") }
            // Polls the server's stored name, because the screen can show it before the write
            // lands.
            compose.waitUntil(20_000) { profile(AuthRepository.currentUid!!).getString("name") == "Rahim Hossain" }
        }
    }

    @Test
    fun donorDetailsAndALaterDonation() {
        // Fills in the donor fields (group, birth date, weight), then records a donation made
        // elsewhere.
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Edit profile")
            compose.tap("B+")
            compose.tap("Birth date")
            compose.tap("OK")
            compose.type("Weight", "65")
            compose.tap("Save")
            // A donor profile without a last donation date asks for one next; ticking "never
            // donated" answers that prompt.
            compose.waitFor("Add your last donation date")
            compose.tick("I have never donated")
            compose.tap("Save")
            compose.waitFor("Update last donation")
            // Keeps a reference to the server's profile object. The wait below sees
            // lastDonationMillis only if the server writes into this same object.
            val saved = profile(AuthRepository.currentUid!!)
            assertEquals("B+", saved.getString("bloodGroup"))
            assertEquals(65, saved.getInt("weightKg"))
            // A donation given elsewhere, today, after the health warning is agreed to.
            compose.tap("Update last donation")
            compose.tap("Pick the date")
            compose.tap("Today")
            compose.tap("OK")
            compose.tap("This date is true and I understand the risk")
            compose.tap("Confirm")
            compose.waitUntil(20_000) { saved.has("lastDonationMillis") }
            // The dialog closes once the app has the server's answer.
            compose.waitUntil(20_000) { !compose.has("I understand the risk") }
            // A date picked as "Today" must be stored as today's UTC midnight, matching
            // Rules.todayUtcMidnight().
            assertEquals(Rules.todayUtcMidnight(), saved.getLong("lastDonationMillis"))
        }
    }

    @Test
    fun profilePhotoOpensThePicker() {
        startApp().use { app ->
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Change photo")
            // Robolectric records the intent the activity started for a result; it must be the
            // system photo picker.
            app.onActivity { assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(it).nextStartedActivityForResult.intent.action) }
        }
    }

    @Test
    fun helpTickets() {
        // One ticket goes round trip: the user writes it, the admin answers it in the console, and
        // the user reads the reply.
        startApp().use { app ->
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Help & appeals")
            compose.tap("Write to us")
            compose.tap("Account")
            compose.type("Describe the issue", "I can't change my phone number")
            compose.tap("Send")
            // "Waiting for reply" confirms the server accepted the ticket before the user logs
            // out.
            compose.waitFor("Waiting for reply")
            compose.pressBack(app)
            compose.tap("Log out")
            // The team answers from the admin console's Support tab, behind the admin code.
            compose.openProfileTab(srv, "admin@example.com", "Asma Akter", "01711000009")
            compose.tap("Admin")
            compose.waitFor("Authenticator code")
            // The admin code is read from the stub server's printed output, the same way the
            // emailed login code is.
            compose.type("6-digit", srv.code("Admin code for admin@example.com"))
            compose.tap("Confirm")
            compose.tap("Support")
            compose.tap("I can't change my phone number")
            compose.type("Reply", "Write the new number here")
            compose.tap("Send")
            // Two messages means the user's first message plus the admin's reply. single() also
            // asserts that exactly one ticket exists.
            compose.waitUntil(20_000) { srv.server.state.table("tickets").values.single().getJSONArray("messages").length() == 2 }
            compose.pressBack(app)
            compose.tap("Log out")
            // The answer shows in the ticket's thread.
            compose.signIn(srv, "rahim@example.com")
            compose.profileTab()
            compose.tap("Help & appeals")
            compose.tap("Reply received")
            compose.waitFor("I can't change my phone number")
            compose.waitFor("Write the new number here")
        }
    }

    /**
     * Builds a full record for the patient before the app starts, then checks that a confirmed
     * caregiver sees and edits that record as her.
     */
    @Test
    fun caregiverLinkAndActingForPatient() {
        // The patient's doctor lists a chamber; the patient has a weight saved and a booking there two days on (the caregiver books
        // her the first free day), the doctor's prescription for it.
        val doctor = srv.signIn("doctor@example.com", "Dr Alam")
        // An approved doctor badge, written straight into the server's table so the doctor's
        // chamber can be listed.
        srv.server.state.table("badges")[doctor] = JSONObject().put("type", "doctor").put("system", "allopathy").put("status", "approved")
        // The chamber is open on all seven days (0..6) from 17:00 to 21:00, so a booking two days
        // on falls on an open day.
        runBlocking { Appointments.save(true, true, listOf("medicine"), listOf(Chamber.customNew("ঢাকা").copy(hospitalName = "Popular Chamber",
            fee = "500", days = (0..6).toList(), start = "17:00", end = "21:00")), null) }
        val patient = srv.signIn("patient@example.com", "Rahima")
        // Runs as the patient: saves a weight of 58.0 and books the doctor for today's UTC
        // midnight plus 2 × 86_400_000 ms. single() asserts she has exactly one booking.
        val booking = runBlocking { WeightApi.add(58.0, null); Appointments.book(doctor, 0, Rules.todayUtcMidnight() + 2 * 86_400_000L, "Fever"); Appointments.list().single().id }
        // Signs the doctor in again so the confirm and the prescription run under the doctor's
        // session.
        srv.signIn("doctor@example.com", "Dr Alam")
        runBlocking { Appointments.update(booking, "confirm"); RxApi.create(JSONObject().put("appointmentId", booking).put("diagnosis", "Viral fever")
            .put("patient", JSONObject().put("name", "Rahima").put("age", 60).put("gender", "f"))) }
        // Signs out so the app starts as a guest and the test signs in through the UI.
        FirebaseAuth.getInstance().signOut()
        startApp().use { app ->
            // The patient invites the caregiver, who has not joined yet and says yes on their phone; the patient confirms.
            compose.openProfileTab(srv, "patient@example.com", "Rahima")
            compose.tap("Settings")
            compose.tap("Caregivers & family")
            compose.tap("Add a caregiver")
            compose.type("Email", "carer@example.com")
            compose.tap("Send")
            compose.waitFor("Waiting for them")
            // Stands in for the caregiver accepting on their own phone by writing the link's
            // status on the server. single() asserts only one link exists.
            srv.server.state.table("careLinks").values.single().put("status", "accepted")
            compose.pressBack(app)
            compose.tap("Caregivers & family")
            // After acceptance the patient still has to confirm before the link turns "Active".
            compose.tap("Confirm")
            compose.waitFor("Active")
            compose.pressBack(app)
            compose.pressBack(app)
            compose.tap("Log out")
            // The caregiver opens the patient's page and acts for her.
            compose.openProfileTab(srv, "carer@example.com", "Karim", "01811000000")
            compose.tap("Settings")
            compose.tap("Caregivers & family")
            compose.waitFor("Step back")
            // The linked patient's row can sit below the visible part of the care screen, so the
            // test scrolls it into view before tapping Open.
            compose.onNodeWithTag("care_screen").performScrollToNode(hasText("Rahima confirmed you as caregiver", ignoreCase = true))
            compose.tap("Open")
            compose.waitFor("You're acting for Rahima as their caregiver")
            // Acting for the patient sets CareMode.asUid to her uid; the later reads and writes
            // depend on it.
            assertEquals(patient, CareMode.asUid.value)
            // The patient's prescription, booking and weight; the weight the caregiver saves is hers.
            compose.waitFor("Dr Alam")
            compose.tap("Serials")
            compose.waitFor("Serial #1")
            compose.tap("Weight")
            // "58.0" is the weight the patient saved before the app started, so this screen shows
            // her data and not the caregiver's.
            compose.waitFor("58.0")
            compose.type("Weight (kg)", "57.5")
            compose.tap("Save")
            // The new weight must be stored under the patient's uid, not the caregiver's.
            compose.waitUntil(20_000) { srv.server.state.table("weights").values.any { it.getString("uid") == patient && it.getDouble("kg") == 57.5 } }
            // A doctor found for her is booked in her name.
            compose.tap("Serials")
            compose.tap("Find doctor")
            compose.tap("Book serial")
            compose.type("Describe the problem", "Check-up")
            compose.tap("Send request")
            // A booking made in care mode is stored with the patient's uid.
            compose.waitUntil(20_000) { srv.server.state.table("appointments").values.any { it.getString("uid") == patient && it.getString("note") == "Check-up" } }
        }
    }

    @Test
    fun careModeWatchesAnAmbulanceRequest() {
        // The caregiver is signed in first only so that his account exists. The patient signs in
        // last, so the ambulance request below is sent as her.
        val carer = srv.signIn("carer@example.com", "Karim")
        val patient = srv.signIn("patient@example.com", "Rahima")
        // The link as caregiverLinkAndActingForPatient leaves it; the patient calls an ambulance on her phone.
        srv.server.state.table("careLinks")["$patient|$carer"] = JSONObject().put("patientUid", patient)
            .put("caretakerUid", carer).put("status", "active")
        runBlocking { AmbRequests.send(AmbLocation("ঢাকা", 5, null, "Bus stand", 23.86 to 90.27), "any",
            Dest("upazila", upazilaId = 5), "01811000000", "", false, null, false, false) }
        FirebaseAuth.getInstance().signOut()
        // Without this permission the app's notification would not be posted, and the lookup below
        // would find nothing.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startApp().use { app ->
            compose.openProfileTab(srv, "carer@example.com", "Karim", "01811000000")
            // The caregiver's phone gets the push the server sent him, and he taps its notification.
            val told = srv.server.state.table("pushes").values.last { it.getString("uid") == carer }.getJSONObject("data")
            push(told.keys().asSequence().associateWith { told.get(it).toString() })
            // Opens the notification the same way a tap does: its PendingIntent's saved intent is
            // delivered to the running activity as a new intent.
            val intent = shadowOf(notification("Rahima called an ambulance").contentIntent).savedIntent
            app.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
            compose.waitFor("Pick-up: Bus stand")
        }
    }

    @Test
    fun demoRoles() = runBlocking {
        val roles = DemoLogin.roles()
        assertTrue(roles.any { it.key == "donor" })
        DemoLogin.login(ApplicationProvider.getApplicationContext(), "donor")
        assertTrue(DemoLogin.isDemo(AuthRepository.currentUid))
        assertTrue(ProfileRepository.load(AuthRepository.currentUid!!)!!.isDonor())
        // The demo doctor holds an approved badge and a listed provider with a chamber: My Chamber opens at once.
        DemoLogin.login(ApplicationProvider.getApplicationContext(), "doctor")
        // The demo doctor needs an approved badge and a listed provider record with a chamber, so
        // My Chamber can open with no setup.
        assertEquals("doctor", Community.me().approvedBadge)
        assertTrue(Appointments.mine()!!.let { it.listed && it.chambers.isNotEmpty() })
    }

    @Test
    fun healthConsentAndWithdrawingIt() {
        // Creates both accounts up front so the care link between them can be seeded before the
        // app starts.
        val carer = srv.account("carer@example.com", "Karim")
        val rahim = srv.account("rahim@example.com", "Rahim Uddin")
        srv.server.state.table("careLinks")["$rahim|$carer"] = JSONObject().put("patientUid", rahim).put("caretakerUid", carer).put("status", "active")
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Settings")
            // The notification choices load late and push the rows under them down: the page settles first, as a user sees it.
            compose.waitFor("Night pause")
            compose.tap("Give consent")
            compose.tap("I agree")
            compose.waitFor("You agreed to keep your health information.")
            // Keeps the server's consent object. The "withdrawn" check below reads it again, so it
            // relies on the server updating this same object.
            val consent = profile(AuthRepository.currentUid!!).getJSONObject("consent")
            assertEquals("granted", consent.getJSONObject("health_data").getString("state"))
            // The first Withdraw opens the confirmation; the second confirms it.
            compose.tap("Withdraw")
            compose.waitFor("Your health information will no longer be kept or shared.")
            compose.tap("Withdraw")
            compose.waitFor("You have not agreed yet.")
            assertEquals("withdrawn", consent.getJSONObject("health_data").getString("state"))
            // Her caregiver can no longer open her page.
            compose.pressBack(it)
            compose.tap("Log out")
            compose.openProfileTab(srv, "carer@example.com", "Karim", "01811000000")
            compose.tap("Settings")
            compose.tap("Caregivers & family")
            compose.waitFor("Paused: they withdrew their health-data consent")
            // Once consent is withdrawn, the caregiver's list must offer no "Open" button for her.
            assertTrue(compose.onAllNodes(hasText("Open")).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun pauseTheAccountAndTurnItBackOn() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Pause account")
            compose.tap("Pause my account")
            compose.waitFor("Your account is paused")
            // The server's user record; its account state is checked now and polled again after
            // reactivation.
            val user = srv.server.state.userByEmail("rahim@example.com")!!
            assertEquals("deactivated", user.account.getString("state"))
            compose.tap("Done")
            // Logging in again finds it paused until it is turned back on.
            compose.signIn(srv, "rahim@example.com")
            compose.tap("Reactivate my account")
            // Waits for the server's state first, then for the prompt to close.
            compose.waitUntil(20_000) { user.account.getString("state") == "active" }
            compose.waitUntil(20_000) { !compose.has("Reactivate my account") }
        }
    }

    @Test
    fun deleteTheAccount() {
        // A booking Rahim made with a doctor: the deletion cancels it.
        val uid = srv.account("rahim@example.com", "Rahim Uddin")
        // Seeds a pending booking owned by the user; the deletion warning counts it and the
        // deletion cancels it.
        srv.server.state.table("appointments")["a1"] = JSONObject().put("id", "a1").put("uid", uid).put("providerUid", "d1").put("status", "pending")
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Delete account")
            compose.waitFor("1 booking(s) are cancelled; the doctors are told.")
            compose.tick("I understand that after 30 days all my data is deleted for good.")
            compose.tap("Delete account")
            compose.waitFor("Deletion requested")
            val account = srv.server.state.userByEmail("rahim@example.com")!!.account
            assertEquals("deleting", account.getString("state"))
            // Some time passes between the server setting deletesAt and this read, so deletesAt
            // minus now is a little under the grace period. Adding 60_000 ms covers up to a minute
            // of drift before the integer division. With a 30-day grace and 5 s elapsed, for
            // example: (30 days − 5 s + 60 s) / 86_400_000 = 30.
            assertEquals(AccountState.DELETE_GRACE_DAYS.toLong(), (account.getLong("deletesAt") - System.currentTimeMillis() + 60_000) / 86_400_000L)
        }
        // Checked after the app has closed; the booking must be cancelled on the server.
        assertEquals("cancelled", srv.server.state.table("appointments").getValue("a1").getString("status"))
    }

    @Test
    fun askToCorrectTheDonationDate() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Request a correction")
            compose.tap("I have actually never donated")
            compose.type("Reason", "I gave at a camp")
            compose.tap("Send the request")
            // A correction request reaches the server's corrections table; single() below asserts
            // only one was sent.
            compose.waitUntil(20_000) { srv.server.state.table("corrections").isNotEmpty() }
            val sent = srv.server.state.table("corrections").values.single()
            assertEquals("I gave at a camp", sent.getString("reason"))
            // The dialog closes once the app has the server's answer.
            compose.waitUntil(20_000) { !compose.has("Send the request") }
            // While it waits, the dialog shows the request instead of a second form.
            compose.tap("Request a correction")
            compose.waitFor("Your request is with the admin")
            assertFalse(compose.has("Send the request"))
        }
    }
}
