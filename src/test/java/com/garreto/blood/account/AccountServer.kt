package com.garreto.blood.account

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.garreto.blood.MainActivity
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

/** From the app's start (or a guest's home) to the Profile tab: the area, sign-in with the emailed code, and the name and mobile asked first. */
fun ComposeTestRule.openProfileTab(srv: StubServerRule, email: String, name: String, phone: String = "01711000000") {
    // A first start asks for the area; after a log out the guest's home is already there.
    waitUntil(20_000) { has(TitleCase.ui("Your area")) || has("Log in / Register") }
    if (has(TitleCase.ui("Your area"))) chooseArea()
    signIn(srv, email)
    type("Your name", name)
    type("Mobile", phone)
    tap("Save")
    // The form closes once the server has the profile.
    waitUntil(20_000) { !has("Your name") }
    profileTab()
}

/** The header's Settings and profile, once My Work's summary has loaded and put its question above the rows (which it moves down). */
fun ComposeTestRule.profileTab() {
    tap("Settings and profile")
    waitFor("Add my business")
}

/** The phone's back key, to the app's screen (a dialog window that has closed may stay attached under Robolectric, and a tap on
 *  "Back" would find it first). */
fun ComposeTestRule.pressBack(app: ActivityScenario<MainActivity>) {
    app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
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
