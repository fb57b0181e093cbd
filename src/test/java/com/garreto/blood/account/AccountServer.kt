package com.garreto.blood.account

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.garreto.blood.StubServerRule
import com.garreto.blood.chooseArea
import com.garreto.blood.core.TitleCase
import com.garreto.blood.has
import com.garreto.blood.signIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlin.math.abs
import org.junit.runner.Description
import org.junit.runners.model.Statement
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource

/** The in-process stub server for the account tests, and sign-in through the app's ServerApi. */
class AccountServer : StubServerRule(setOf("admin@example.com")) {
    override fun before() {
        super.before()
        allFeatures()
    }

    override fun after() {
        super.after()
        AccountState.clear()
        LoginGate.uid.value = null
    }

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, name: String = email.substringBefore('@')): String {
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", name)
        return uid
    }

    /** Makes [email]'s account (named [name]) as an earlier sign-in on another phone would, and leaves nobody signed in. */
    fun account(email: String, name: String): String = signIn(email, name).also { FirebaseAuth.getInstance().signOut() }
}

/** A compose rule whose coroutines resume on the main thread, as on a phone (the rule's own dispatcher resumes them
 *  on the thread where a network call ended, where a toast can't be shown); they run whenever the test waits for idle. */
@OptIn(ExperimentalTestApi::class)
class PhoneComposeRule private constructor(private val main: TestDispatcher, private val rule: ComposeTestRule) :
    ComposeTestRule by rule {
    constructor(main: TestDispatcher = StandardTestDispatcher()) : this(main, createEmptyComposeRule(main))

    private val idle = object : IdlingResource {
        override fun getName() = "main"
        override fun isIdleNow() = true.also { main.scheduler.runCurrent() }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }

    override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
        override fun evaluate() {
            IdlingRegistry.getInstance().register(idle)
            try { base.evaluate() } finally { IdlingRegistry.getInstance().unregister(idle) }
        }
    }, description)
}

/** From the app's start (or a guest's home) to the Profile tab: the area, sign-in with the emailed code, and the name and mobile asked first. */
fun ComposeTestRule.openProfileTab(srv: StubServerRule, email: String, name: String, phone: String = "01711000000") {
    // A first start asks for the area; after a log out the guest's home is already there.
    waitUntil(20_000) { has(TitleCase.ui("Your area")) || has("Log in / Register") }
    if (has(TitleCase.ui("Your area"))) chooseArea()
    signIn(srv, email)
    type("Your name", name)
    type("Mobile", phone)
    tap("Save")
    tap("Settings and profile")
    waitFor("Edit profile")
}

/** Ticks the check box beside [label] (the delete screen's "I understand", the form's "never donated"): the one level with it. */
fun ComposeTestRule.tick(label: String) {
    waitFor(label)
    val shown = onAllNodes(hasText(label, ignoreCase = true))
    runCatching { shown[shown.fetchSemanticsNodes().lastIndex].performScrollTo() }
    val words = shown.fetchSemanticsNodes().last().boundsInRoot
    val boxes = onAllNodes(isToggleable())
    val nearest = boxes.fetchSemanticsNodes().withIndex().minBy { (_, n) -> abs(n.boundsInRoot.center.y - words.center.y) }.index
    boxes[nearest].performClick()
    waitForIdle()
}
