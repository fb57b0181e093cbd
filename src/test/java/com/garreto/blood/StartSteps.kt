package com.garreto.blood

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.core.TitleCase

/* The steps a user takes from the app's start, for the jobs' tests: the app launched as its icon launches it, a tap on
 * what a node shows or says of itself, typing into a field, the area picker and sign-in with the emailed code. */

/** LifoloApp, then MainActivity, as a tap on the app's icon starts them. */
fun startApp(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext<Application>(), MainActivity::class.java))

private fun shows(text: String, substring: Boolean) =
    hasText(text, substring, ignoreCase = true) or hasContentDescription(text, substring, ignoreCase = true)

/** Whether a node shows [text] or is described by it, in any window. */
fun ComposeTestRule.has(text: String) = onAllNodes(shows(text, true)).fetchSemanticsNodes().isNotEmpty()

/** Waits until a node shows [text] or is described by it. */
fun ComposeTestRule.waitFor(text: String, timeoutMs: Long = 20_000) = waitUntil(timeoutMs) { has(text) }

/** Brings a node that [matcher] finds into the screen: each list that scrolls to its items is asked, then the column. */
private fun ComposeTestRule.reach(matcher: SemanticsMatcher) {
    if (onAllNodes(matcher).fetchSemanticsNodes().isEmpty())
        onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach {
            runCatching { onAllNodes(hasScrollToNodeAction())[it].performScrollToNode(matcher) }
        }
}

private fun root(n: SemanticsNode): SemanticsNode = n.parent?.let(::root) ?: n

/** The index among `onAllNodes(matcher)` of the node a finger reaches: the top window's, its first one. */
private fun ComposeTestRule.topmost(matcher: SemanticsMatcher): Int? {
    val nodes = onAllNodes(matcher).fetchSemanticsNodes()
    val top = nodes.lastOrNull()?.let(::root)?.id ?: return null
    return nodes.indexOfFirst { root(it).id == top }
}

/** Taps the node that shows [text] or is described by it, once it is enabled: the top window (a dialog, a sheet)
 *  before the screen under it, in it an exact match before a partial one, scrolled into view first. */
fun ComposeTestRule.tap(text: String, timeoutMs: Long = 20_000) {
    val exact = shows(text, false) and isEnabled()
    val any = shows(text, true) and isEnabled()
    reach(any)
    waitUntil(timeoutMs) { onAllNodes(any).fetchSemanticsNodes().isNotEmpty() }
    val window = root(onAllNodes(any).fetchSemanticsNodes().last()).id
    val inTop = SemanticsMatcher("in the top window") { root(it).id == window }
    val shown = if (onAllNodes(exact and inTop).fetchSemanticsNodes().isNotEmpty()) exact and inTop else any and inTop
    // What takes the tap (a row, a button) before a title that only shows the same words.
    val matcher = if (onAllNodes(shown and hasClickAction()).fetchSemanticsNodes().isNotEmpty()) shown and hasClickAction() else shown
    val node = onAllNodes(matcher)[topmost(matcher)!!]
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** Types [value] into the field labelled [label] (or showing it), replacing what it held. */
fun ComposeTestRule.type(label: String, value: String, timeoutMs: Long = 20_000) {
    val field = hasSetTextAction() and hasText(label, substring = true, ignoreCase = true)
    reach(field)
    waitUntil(timeoutMs) { onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
    val node = onAllNodes(field)[topmost(field)!!]
    runCatching { node.performScrollTo() }
    node.performTextReplacement(value)
    waitForIdle()
}

/** A first start knows no area: the user picks [district] in the area picker and lands on the home tabs. */
fun ComposeTestRule.chooseArea(district: String = "Coxsbazar") {
    waitFor(TitleCase.ui("Your area"))
    tap(district)
    waitFor(TitleCase.ui("Appointment"))
}

/** Signs in from the home header by email, with the code [server] printed for it. */
fun ComposeTestRule.signIn(server: StubServerRule, email: String) {
    tap("Log in / Register")
    type(TitleCase.ui("Email"), email)
    tap(TitleCase.ui("Send code"))
    waitFor(TitleCase.ui("6-digit code"))
    type(TitleCase.ui("6-digit code"), server.code("Login code for $email"))
    tap(TitleCase.ui("Log in"))
    waitUntil(20_000) { !has("Log in / Register") }
}
