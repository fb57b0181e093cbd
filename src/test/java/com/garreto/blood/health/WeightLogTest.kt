package com.garreto.blood.health

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.doctor.appointment.ApptServer
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.account.tick
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The weight log, and sharing it with a nutritionist the user booked. */
@RunWith(AndroidJUnit4::class)
class WeightLogTest {
    @get:Rule(order = 0) val doc = ApptServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** The patient books a nutritionist (approved badge, a chamber of her own) from the Appointment tab, logs two
     *  weights (after an out-of-range one's message) and shares the log from the weight page; the nutritionist finds
     *  it under her patients in My Work. */
    @Test
    fun logAndShareWithANutritionist() {
        doc.badge(doc.signIn("nasrin@example.com"), "nutritionist")
        doc.listDoctor(doc.chamber("Diet Care"))
        compose.startSignedIn(doc, "patient@example.com").use {
            compose.tap("Appointment")
            compose.tap("Nutritionist")
            compose.tap("Book Serial")
            compose.type("Describe the problem", "Weight")
            compose.tap("Send Request")
            compose.waitFor("Request sent")
            compose.tap("Health")
            compose.tap("Weight")
            // A weight out of range is refused before anything is sent.
            compose.type("Weight (kg)", "500")
            compose.tap("Save")
            compose.waitFor("Write 2 to 300 kg")
            compose.type("Weight (kg)", "72.5")
            compose.tap("Save")
            compose.waitUntil(20_000) { figures() == listOf("72.5", "72.5") }
            compose.type("Weight (kg)", "71.8")
            compose.tap("Save")
            // Two weights of one day: the big figure, then the history newest first, show the later one first.
            compose.waitUntil(20_000) { figures().size == 3 }
            assertEquals(listOf("71.8", "71.8", "72.5"), figures())
            // Another day's weight saved on the day the screen shows, yesterday, goes under today's.
            compose.tick("Another day's weight")
            compose.type("Weight (kg)", "70.4")
            compose.tap("Save")
            compose.waitUntil(20_000) { figures().size == 4 }
            assertEquals(listOf("71.8", "71.8", "72.5", "70.4"), figures())
            compose.tap("Show my weight")
            compose.waitFor("Stop showing")
        }
        compose.startSignedIn(doc, "nasrin@example.com").use {
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tap("Patients")
            compose.waitFor("Sharing their weight")
            compose.tap("Patient")
            // Her log, newest first.
            compose.waitFor("71.8 · ")
            assertTrue(compose.has("72.5 · "))
        }
    }

    /** The weights the page shows, in screen order: the big latest figure first, then the history. */
    private fun figures() = compose.onAllNodes(SemanticsMatcher("a weight") { weight.matches(text(it)) }).fetchSemanticsNodes().map(::text)
    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }
    private val weight = Regex("\\d+\\.\\d")
}
