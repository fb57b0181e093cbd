package com.garreto.blood.ambulance

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.garreto.blood.MainActivity
import com.garreto.blood.StubServerRule
import com.garreto.blood.core.TitleCase
import com.garreto.blood.account.LoginGate
import com.garreto.blood.chooseArea
import com.garreto.blood.has
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The in-process stub server for the ambulance tests, and sign-in through the app's ServerApi. */
class AmbServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, name: String? = null): String {
        val uid = login(email)
        val profile = server.state.users.getValue(uid).profile
        if (name != null || !profile.has("name")) profile.put("name", name ?: email.substringBefore('@'))
        return uid
    }

    /** The admin's review, which is not part of these jobs: every waiting listing goes live. */
    fun approveAll() {
        server.state.table("ambulances").values.forEach { it.put("status", "approved").put("available", true) }
    }

    /** [uid] drives car [carId], as the work part's staff invite leaves it once accepted. */
    fun addDriver(carId: String, uid: String) {
        val id = server.state.newId()
        server.state.table("staff")[id] = org.json.JSONObject().put("id", id).put("kind", "ambulance")
            .put("bizId", carId).put("uid", uid).put("status", "active")
    }
}

/** The app from its start, as the start command has it (every feature on): the area [district] picked, then
 *  signed in as [email] with the emailed code, the first sign-in's name and mobile filled where it asks. */
fun ComposeTestRule.startSignedIn(server: StubServerRule, email: String, district: String = "Dhaka"): ActivityScenario<MainActivity> {
    FirebaseAuth.getInstance().signOut()
    server.allFeatures()
    val app = startApp()
    // A phone that was started before (in the same test) keeps the area it was given.
    waitUntil(20_000) { has(TitleCase.ui("Your area")) || has(TitleCase.ui("Appointment")) }
    if (has(TitleCase.ui("Your area"))) chooseArea(district)
    signIn(server, email)
    // The profile loads after the code is taken (no idling resource sees it); then the gate asks for the first
    // profile or closes. Going on before that leaves the form's dialog to open over the job and take its taps.
    waitUntil(20_000) { has("Your Profile") || LoginGate.pending.value == null }
    if (has("Your Profile")) {
        type("Your Name", email.substringBefore('@').replaceFirstChar { it.uppercase() })
        type("Mobile", "01811000000")
        tap("Save")
        waitUntil(20_000) { !has("Your Profile") }
    }
    return app
}

/** Waits, as a user does, while the app's clock runs (its polls and countdowns), until [text] shows: a poll that was
 *  still fetching when the clock moved once would wait for a time that never came. */
fun ComposeTestRule.waitWhileTimePasses(text: String) = waitUntil(20_000) { mainClock.advanceTimeBy(1_000); has(text) }

/** A compose rule whose coroutines resume on the main thread, as on a phone (the rule's own dispatcher resumes them
 *  on the thread where a network call ended); they run whenever the test waits for the app to be idle. */
@OptIn(ExperimentalTestApi::class)
class PhoneComposeRule private constructor(main: TestDispatcher, rule: ComposeTestRule) : ComposeTestRule by rule {
    constructor(main: TestDispatcher = StandardTestDispatcher()) : this(main, createEmptyComposeRule(main))

    private val idle = object : IdlingResource {
        override fun getName() = "main"
        override fun isIdleNow() = true.also { main.scheduler.runCurrent() }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }
    private val applied = rule

    // A step that gives up prints what each window showed, for a run where only the output is kept.
    override fun waitUntil(timeoutMillis: Long, condition: () -> Boolean) = try { applied.waitUntil(timeoutMillis, condition) }
        catch (e: ComposeTimeoutException) { println(onAllNodes(isRoot()).printToString(Int.MAX_VALUE)); throw e }

    override fun apply(base: Statement, description: Description): Statement = applied.apply(object : Statement() {
        override fun evaluate() {
            IdlingRegistry.getInstance().register(idle)
            try { base.evaluate() } finally { IdlingRegistry.getInstance().unregister(idle) }
        }
    }, description)
}
