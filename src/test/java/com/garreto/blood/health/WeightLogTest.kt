package com.garreto.blood.health

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.doctor.DoctorServer
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The weight log, and sharing it with a nutritionist the user booked. */
@RunWith(AndroidJUnit4::class)
class WeightLogTest {
    @get:Rule(order = 0) val doc = DoctorServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun logAndShareWithANutritionist() {
        val pro = doc.signIn("nutritionist@example.com")
        val me = doc.signIn("patient@example.com")
        doc.server.state.table("appointments")["a1"] = JSONObject().put("id", "a1").put("uid", me)
            .put("providerUid", pro).put("providerName", "Nutritionist").put("type", "nutritionist")
        compose.startSignedIn(doc, "patient@example.com").use {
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
            compose.tap("Show my weight")
            compose.waitFor("Stop showing")
        }
        doc.signIn("nutritionist@example.com")
        runBlocking {
            assertEquals(2, WeightApi.patients().single().n)
            assertEquals(71.8, WeightApi.patients().single().lastKg!!, 0.0)
            assertEquals(listOf(72.5, 71.8), WeightApi.ofPatient("a1").map { it.kg })
        }
    }

    /** The weights the page shows, in screen order: the big latest figure first, then the history. */
    private fun figures() = compose.onAllNodes(SemanticsMatcher("a weight") { weight.matches(text(it)) }).fetchSemanticsNodes().map(::text)
    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }
    private val weight = Regex("\\d+\\.\\d")
}
