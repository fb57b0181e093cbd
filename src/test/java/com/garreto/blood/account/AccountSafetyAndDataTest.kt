/*
 * End-to-end tests of the account's safety and data screens and the admin console, run against the
 * same stub server rule and compose rule as the other account tests. Each test either taps through
 * the app from a fresh start or first seeds data as signed-in users through the app's API objects
 * and then signs out. Results are checked in the server's state: users by email, id tokens, and
 * tables such as badges, questions, corrections and providers. Admin tests enter the console with
 * the code the server printed, through openAdminConsole.
 */
package com.garreto.blood.account

import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.community.Community
import com.garreto.blood.community.Moderation
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.has
import com.garreto.blood.shop.print.DocShare
import com.garreto.blood.startApp
import com.garreto.blood.support.Tickets
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The account part's other jobs from the app's start: account safety, my data, phone check, documents, the admin console. */
@RunWith(AndroidJUnit4::class)
class AccountSafetyAndDataTest {
    @get:Rule(order = 0) val srv = AccountServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /**
     * Throws if the server has no user with that email.
     */
    private fun user(email: String) = srv.server.state.userByEmail(email)!!

    /** Whether the console's overview shows the tile [label] with [count]. */
    private fun tile(label: String, count: Int) =
        compose.onAllNodes(hasText(label, ignoreCase = true) and hasText("$count")).fetchSemanticsNodes().isNotEmpty()

    /** The admin's way in: the Profile tab's Admin row and the code the server printed. */
    private fun openAdminConsole() {
        // The admin signs in with a phone number of their own; the profile tab then shows an Admin
        // row.
        compose.openProfileTab(srv, "admin@example.com", "Asma Akter", "01711000009")
        compose.tap("Admin")
        compose.waitFor("Authenticator code")
        // The code is read from the server's printed output, the same way the emailed login code
        // is.
        compose.type("6-digit", srv.code("Admin code for admin@example.com"))
        compose.tap("Confirm")
    }

    @Test
    fun changeEmailWithItsCode() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Change email")
            compose.type("New email", "rahim.new@example.com")
            compose.tap("Send a code to it")
            compose.waitFor("Code sent to")
            // The code goes to the new address, so it is read from the line for the new email.
            compose.type("6-digit code", srv.code("Email change code for rahim.new@example.com"))
            compose.tap("Change email")
            // The server must now know the user under the new email before the test checks the
            // phone's session.
            compose.waitUntil(20_000) { srv.server.state.userByEmail("rahim.new@example.com") != null }
            // The dialog closes once this phone is signed in under the new address.
            compose.waitUntil(20_000) { !compose.has("Code sent to") }
            assertEquals("rahim.new@example.com", AuthRepository.currentEmail)
        }
    }

    @Test
    fun logOutEverywhere() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            val uid = AuthRepository.currentUid!!
            // A token the server issued for this uid, treated as another phone's session; logging
            // out everywhere must revoke it.
            val otherPhone = srv.server.state.idToken(uid)
            compose.tap("Log out everywhere")
            // The first tap opens the confirmation; the second confirms it.
            compose.tap("Log out everywhere")
            // The old token must be gone from the server's list of valid id tokens.
            compose.waitUntil(20_000) { otherPhone !in srv.server.state.idTokens }
            // The dialog closes once this phone has signed in again with the fresh session.
            compose.waitUntil(20_000) { !compose.has("Every other phone") }
            // This phone stays signed in with a fresh session.
            compose.tap("Edit profile")
            compose.waitFor("Rahim Uddin")
            assertEquals(uid, AuthRepository.currentUid)
        }
    }

    @Test
    fun downloadMyData() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Settings")
            // The notification choices load late and push the rows under them down: the page settles first, as a user sees it.
            compose.waitFor("Night pause")
            compose.tap("Download my data")
            // The file goes to the share chooser (another app takes it from there).
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // Drains every activity started so far; generateSequence stops at the first null, and
            // any() stops at the first chooser intent.
            compose.waitUntil(20_000) { generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER } }
            // single() asserts exactly one export file; its JSON must carry this user's email.
            val file = DocShare.dir(app).listFiles()!!.single { it.name.startsWith("lifolo-my-data-") }
            assertEquals("rahim@example.com", JSONObject(file.readText()).getString("email"))
        }
    }

    @Test
    fun verifyThePhoneNumberWithItsCode() {
        startApp().use {
            compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
            compose.tap("Settings")
            compose.tap("Send code")
            // The code goes to the profile's phone number, 01711000000, and the server prints it
            // under that number.
            compose.waitFor("Code sent to 01711000000")
            compose.type("Code", srv.code("Phone code for 01711000000"))
            compose.tap("Verify")
            compose.waitFor("Number verified")
            // The server records the verified number in the profile.
            assertEquals("01711000000", user("rahim@example.com").profile.optString("phoneVerified"))
        }
    }

    @Test
    fun verifyDocumentsForABadge() {
        startApp().use { app ->
            compose.openProfileTab(srv, "dr.rahim@example.com", "Rahim Uddin")
            compose.tap("Professional badge")
            compose.tap("Doctor")
            compose.type("Registration number", "A-12345")
            compose.tap("Apply")
            // The selfie with the licence is required; its photo comes from the phone's picker.
            compose.waitFor("Selfie holding your license")
            // Applying without the required selfie must not create a badge on the server.
            assertTrue(srv.server.state.table("badges").isEmpty())
            compose.tap("Add photo")
            app.onActivity { assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(it).nextStartedActivityForResult.intent.action) }
        }
    }

    @Test
    fun adminConsoleAsksForTheAdminCode() {
        srv.signIn("rahim@example.com")
        // Creates one support ticket as a user, so the console's Support tile counts 1 and the
        // Dates tile counts 0.
        runBlocking { Tickets.create("account", "I can't log in on my other phone") }
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.openProfileTab(srv, "admin@example.com", "Asma Akter", "01711000009")
            compose.tap("Admin")
            // A code that is not six digits is refused before it is sent.
            compose.tap("Confirm")
            compose.waitFor("Enter the 6-digit code")
            compose.type("6-digit", srv.code("Admin code for admin@example.com"))
            compose.tap("Confirm")
            compose.waitUntil(20_000) { tile("Support messages", 1) }
            assertTrue(tile("Date corrections", 0))
        }
    }

    @Test
    fun adminRemovesAReportedQuestion() {
        srv.signIn("rahim@example.com")
        // Community.ask returns the new question's id; a second user then reports it.
        val qid = runBlocking { Community.ask("Is a blood test safe in fasting?", anonymous = false) }
        srv.signIn("karim@example.com")
        runBlocking { Moderation.report("question", qid) }
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            openAdminConsole()
            compose.tap("Reports")
            compose.tap("Remove")
            compose.type("Reason", "Not a health question")
            compose.tap("Confirm")
            // Removing the question deletes it from the server's questions table, and the reports
            // list then reads "No reports".
            compose.waitUntil(20_000) { qid !in srv.server.state.table("questions") }
            compose.waitFor("No reports")
        }
    }

    @Test
    fun adminApprovesADateCorrection() {
        srv.signIn("rahim@example.com")
        // Sent as rahim; the server holds the requested date, in epoch milliseconds, until an
        // admin approves it.
        runBlocking { CorrectionRequests.create(1_700_000_000_000L, "I gave at a camp") }
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            openAdminConsole()
            compose.tap("Dates")
            compose.tap("Approve")
            // Approval writes the requested date into the user's lastDonationMillis and marks the
            // correction approved.
            compose.waitUntil(20_000) { user("rahim@example.com").profile.optLong("lastDonationMillis") == 1_700_000_000_000L }
            assertEquals("approved", srv.server.state.table("corrections").values.single().getString("status"))
        }
    }

    @Test
    fun adminTurnsAUserOff() {
        val karim = srv.account("karim@example.com", "Karim")
        // A listed doctor record for karim, so the admin can pause his listing.
        srv.server.state.table("providers")[karim] = JSONObject().put("uid", karim).put("type", "doctor").put("listed", true)
        startApp().use {
            openAdminConsole()
            compose.tap("Users")
            compose.type("Search by name or email", "karim")
            compose.tap("Search")
            compose.tap("karim@example.com")
            // An owner may arrange another user's deletion; the doctor's listing is paused with a reason.
            compose.waitFor("Arrange deletion")
            compose.tap("Pause listing")
            compose.type("Reason", "Fake degree")
            compose.tap("Yes")
            compose.waitUntil(20_000) { srv.server.state.table("providers").getValue(karim).optBoolean("suspended") }
            compose.tap("Turn account off")
            compose.type("Reason", "Fake requests")
            compose.tap("Yes")
            compose.waitUntil(20_000) { user("karim@example.com").disabled }
            // Turning one user off must not disable the admin acting on him.
            assertFalse(user("admin@example.com").disabled)
        }
    }
}
