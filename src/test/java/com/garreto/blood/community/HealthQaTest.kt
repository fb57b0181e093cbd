package com.garreto.blood.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.MainActivity
import com.garreto.blood.blood.BloodServer
import com.garreto.blood.chooseArea
import com.garreto.blood.net
import com.garreto.blood.core.ErrorFilter
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.TitleGuard
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import java.io.ByteArrayOutputStream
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
import org.robolectric.annotation.Config

/** The Health tab's questions and tips, from the app's start: asking, answering with an approved badge, reporting,
 *  posting a tip, applying for a badge. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HealthQaTest {
    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule(blood.main)

    private fun t(en: String) = tr(en, en)

    /** A user the server knows, with a name and number; [badge] makes them an approved professional. */
    private fun user(email: String, name: String, badge: String? = null): String {
        val uid = blood.signIn(email, JSONObject().put("name", name).put("phone", "01711000005"))
        if (badge != null) blood.table("badges")[uid] = JSONObject().put("type", badge).put("status", "approved")
        FirebaseAuth.getInstance().signOut()
        return uid
    }

    /** From the start: the area on a first start, signing in as [email] (keeping the saved profile), then the Health tab. */
    private fun openHealth(email: String, firstStart: Boolean = true) {
        if (firstStart) compose.chooseArea("Coxsbazar")
        compose.signIn(blood, email)
        compose.tap(t("Health"))
    }

    @Test
    fun askAnswerAndReport() {
        val asha = user("asha@example.com", "Asha")
        val rahim = user("rahim@example.com", "Dr Rahim", badge = "doctor")
        startApp().use {
            openHealth("asha@example.com")
            compose.tap(t("Question"))
            compose.type(t("Your question"), "Is it safe to give blood after a cold?")
            compose.tap(t("Post question"))
            // The question's page opens, and back on the tab the list holds the new question.
            compose.waitFor(t("Delete"))
            compose.tap(t("Back"))
            compose.waitFor("Is it safe to give blood after a cold?")
        }
        val id = blood.table("questions").keys.single()

        // A doctor answers on the question's page, and reports the question.
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            openHealth("rahim@example.com", firstStart = false)
            compose.tap("Is it safe to give blood after a cold?")
            compose.type(t("Your answer"), "Wait until you feel well, then yes.")
            compose.tap(t("Answer"))
            // The answer on the page, not the field that held it.
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("Wait until you feel well, then yes.") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.tap(t("Report"))
            compose.tap("Report")
            compose.waitUntil(20_000) { "questions/$id|$rahim" in blood.table("reports") }
        }
        // The asker sees who answered, with the badge, and reports the answer.
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            openHealth("asha@example.com", firstStart = false)
            compose.tap("Is it safe to give blood after a cold?")
            compose.waitFor("Dr Rahim")
            compose.waitFor(Badges.label("doctor"))
            compose.tap(t("Report"))
            compose.tap("Report")
            compose.waitUntil(20_000) { blood.table("reports").keys.any { it.startsWith("questions/$id/answers/") && it.endsWith("|$asha") } }
        }
        val (question, answers) = runBlocking { Community.question(id) }
        assertEquals(1, question.answerCount)
        assertEquals("doctor", answers.single().badge)
    }

    /** Which of the tip's Report, Edit and Delete its page's bar offers. */
    private fun tipActions(): List<String> {
        compose.waitFor("Drink a glass of water before you give blood.")
        return listOf("Report", "Edit", "Delete").filter { compose.onAllNodes(hasContentDescription(t(it))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aProfessionalPostsATip() {
        user("asha@example.com", "Asha")
        val rahim = user("rahim@example.com", "Dr Rahim", badge = "doctor")
        startApp().use {
            openHealth("rahim@example.com")
            compose.tap(t("Tips"))
            compose.tap(t("Tip"))
            compose.type(t("Title"), "Drink water")
            compose.type(t("Body"), "Drink a glass of water before you give blood.")
            compose.tap(t("Post"))
            // Back on the tab, the list holds the new tip (the form's field held its title at once).
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("Drink water") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            // The author may edit and delete the tip.
            compose.tap("Drink water")
            assertEquals(listOf("Edit", "Delete"), tipActions())
        }
        // Another user may only report it.
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            openHealth("asha@example.com", firstStart = false)
            // Tips that could not load come with Retry, which loads them once the network is back.
            net(false)
            compose.tap(t("Tips"))
            compose.waitFor(t("Retry"))
            net(true)
            compose.tap(t("Retry"))
            compose.tap("Drink water")
            assertEquals(listOf("Report"), tipActions())
            // A report that can't be sent says why.
            net(false)
            compose.tap(t("Report"))
            compose.tap("Report")
            compose.waitFor(ErrorFilter.noServer())
            net(true)
        }
        assertEquals("Drink a glass of water before you give blood.", blood.table("tips").values.single().getString("body"))
        // Thirty older tips fill the first page past it; the next page's arrow shows the oldest.
        repeat(30) { blood.table("tips")["old$it"] = JSONObject().put("id", "old$it").put("uid", rahim).put("title", "Older tip $it").put("body", "b").put("createdAt", 1_000L + it) }
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            openHealth("asha@example.com", firstStart = false)
            compose.tap(t("Tips"))
            compose.waitFor("Drink water")
            val unnamed = SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
            compose.onAllNodes(hasClickAction() and isEnabled() and unnamed).onLast().performClick()
            compose.waitFor("Older tip 0")
        }
    }

    @Test
    fun applyForABadge() {
        val asha = user("asha@example.com", "Asha")
        startApp().use { app ->
            compose.chooseArea("Coxsbazar")
            compose.signIn(blood, "asha@example.com")
            compose.tap(t("Settings and profile"))
            compose.tap(t("Professional badge"))
            compose.tap(t("Doctor"))
            compose.tap("Allopathy")
            compose.type(t("Registration number"), "A-12345")
            compose.type(t("Workplace"), "Sadar Hospital")
            compose.tap(t("Male"))
            // The selfie is required: the form says so until a photo is picked.
            compose.tap(t("Apply"))
            compose.waitFor(t("Add photos of"))
            // The third photo is the selfie.
            compose.onAllNodes(hasText(t("Add photo"), ignoreCase = true) and hasClickAction())[2].performScrollTo().performClick()
            app.pickPhoto()
            // Once the photo is read, its button says Change.
            compose.waitUntil(20_000) { compose.onAllNodes(hasText(t("Change"), ignoreCase = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.tap(t("Apply"))
            compose.waitUntil(20_000) { blood.table("badges")[asha]?.optString("status") == "pending" }
        }
        val badge = blood.table("badges").getValue(asha)
        assertEquals("doctor", badge.getString("type"))
        assertEquals("A-12345", badge.getString("regNo"))
        // The title is refused however it is written.
        assertEquals(TitleGuard.error(), TitleGuard.nameError("Dr. Asha", "nurse", null, true))
        assertEquals(TitleGuard.error(), TitleGuard.degreesError("DHMS, Dr. of Homeopathy", "doctor", "homeopathy", true))
    }

    @Test
    fun onlyDoctorsAnswerMedicineAndAnsweredTextStays() {
        blood.signIn("asha@example.com", JSONObject().put("name", "Asha"))
        val id = runBlocking { Community.ask("How much paracetamol?", anonymous = true, medicine = true) }
        assertNull(runBlocking { Community.question(id) }.first.authorName)
        val nila = blood.signIn("nila@example.com", JSONObject().put("name", "Nila"))
        blood.table("badges")[nila] = JSONObject().put("type", "nurse").put("status", "approved")
        assertFalse(runBlocking { Community.question(id) }.first.canAnswer)
        assertTrue(runCatching { runBlocking { Community.answer(id, "Two tablets") } }.isFailure)
        val rahim = blood.signIn("rahim@example.com", JSONObject().put("name", "Dr Rahim"))
        blood.table("badges")[rahim] = JSONObject().put("type", "doctor").put("status", "approved")
        runBlocking { Community.answer(id, "Ask your doctor for the dose.") }
        // Once answered, the asker may switch anonymity but not change the text.
        blood.signIn("asha@example.com")
        assertTrue(runCatching { runBlocking { Community.editQuestion(id, "Changed") } }.isFailure)
        runBlocking { Community.editQuestion(id, "How much paracetamol?", false) }
        assertEquals("Asha", runBlocking { Community.question(id) }.first.authorName)
    }
}

/** Answers the photo picker the app opened with a picture, as the phone's picker does. */
fun ActivityScenario<MainActivity>.pickPhoto() = onActivity { activity ->
    val asked = shadowOf(activity).nextStartedActivityForResult
    val photo = Uri.parse("content://media/picked/1")
    val png = ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(activity.contentResolver).registerInputStream(photo, png.toByteArray().inputStream())
    shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(photo))
}
