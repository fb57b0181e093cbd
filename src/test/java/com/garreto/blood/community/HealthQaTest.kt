package com.garreto.blood.community

import com.garreto.blood.ComposeHostListed
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.FirebaseAuth
import com.garreto.blood.core.tr
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Health Q&A against the in-process stub server: asking, answering as a doctor, reporting. */
@RunWith(RobolectricTestRunner::class)
class HealthQaTest {
    @get:Rule(order = 0) val activityListed = ComposeHostListed()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val server = StubServer(PrintStream(ByteArrayOutputStream(), true))

    @Before
    fun start() {
        System.setProperty("lifolo.server", server.start(0))
    }

    @After
    fun stop() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("lifolo.server")
        server.stop()
    }

    /** Signs [email] in through the sign-in stand-in; [badge] makes them an approved professional. */
    private fun signIn(email: String, name: String, badge: String? = null): String = runBlocking {
        val user = server.state.userByEmail(email) ?: server.state.newUser(email)
        user.profile.put("name", name)
        if (badge != null) server.state.table("badges")[user.uid] = JSONObject().put("type", badge).put("status", "approved")
        FirebaseAuth.getInstance().signOut()
        FirebaseAuth.getInstance().signInWithCustomToken(server.state.customToken(user.uid)).await()
        user.uid
    }

    @Test
    fun askAnswerAndReport() {
        signIn("asha@example.com", "Asha")
        var posted: String? = null
        // One content for the test: the question's page replaces the ask screen once [me] is set.
        val meState = mutableStateOf<CommunityMe?>(null)
        var changed = 0
        compose.setContent {
            val m = meState.value
            if (m == null) AskQuestionScreen(onPosted = { posted = it }, onBack = {})
            else QuestionDetailScreen(posted!!, m, onChanged = { changed++ }, onBack = {})
        }
        compose.onNodeWithText(t("Your question")).performTextInput("Is it safe to give blood after a cold?")
        compose.onNodeWithText(t("Post question")).performClick()
        compose.waitUntil(20_000) { posted != null }
        val id = posted!!
        assertEquals("Asha", server.state.users.values.first { it.email == "asha@example.com" }.profile.optString("name"))

        // A doctor answers on the question's page.
        signIn("rahim@example.com", "Dr Rahim", badge = "doctor")
        val me = runBlocking { Community.me() }
        assertEquals("doctor", me.approvedBadge)
        meState.value = me
        compose.waitUntil(20_000) { compose.onAllNodesWithTextCount(t("Your answer")) > 0 }
        compose.onNodeWithText(t("Your answer")).performTextInput("Wait until you feel well, then yes.")
        compose.onNodeWithText(t("Post answer")).performClick()
        compose.waitUntil(20_000) { changed > 0 }
        val (question, answers) = runBlocking { Community.question(id) }
        assertEquals(1, question.answerCount)
        assertEquals("Wait until you feel well, then yes.", answers.single().text)
        assertEquals("doctor", answers.single().badge)

        // Someone else reports the question; three reporters put it under review.
        for (who in listOf("a", "b", "c")) {
            signIn("$who@example.com", who)
            runBlocking { Moderation.report("question", id) }
        }
        assertTrue(runBlocking { Community.question(id) }.first.checking)
    }

    @Test
    fun onlyDoctorsAnswerMedicineAndAnsweredTextStays() {
        signIn("asha@example.com", "Asha")
        val id = runBlocking { Community.ask("How much paracetamol?", anonymous = true, medicine = true) }
        assertNull(runBlocking { Community.question(id) }.first.authorName)
        signIn("nila@example.com", "Nila", badge = "nurse")
        assertFalse(runBlocking { Community.question(id) }.first.canAnswer)
        assertTrue(runCatching { runBlocking { Community.answer(id, "Two tablets") } }.isFailure)
        signIn("rahim@example.com", "Dr Rahim", badge = "doctor")
        runBlocking { Community.answer(id, "Ask your doctor for the dose.") }
        // Once answered, the asker may switch anonymity but not change the text.
        signIn("asha@example.com", "Asha")
        assertTrue(runCatching { runBlocking { Community.editQuestion(id, "Changed") } }.isFailure)
        runBlocking { Community.editQuestion(id, "How much paracetamol?", false) }
        assertEquals("Asha", runBlocking { Community.question(id) }.first.authorName)
    }

    /** The English label as the app shows it. */
    private fun t(en: String) = tr(en, en)

    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
