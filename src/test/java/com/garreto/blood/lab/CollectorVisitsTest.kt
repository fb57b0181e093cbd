package com.garreto.blood.lab

import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.rx.RxNet
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home sample collectors: the lab picks who goes, the collector sees the visit in My Work and marks the sample taken. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h2400dp")
class CollectorVisitsTest {
    @get:Rule(order = 0) val lab = LabServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun assignedCollectorTakesTheSample() = runBlocking {
        val collector = lab.signIn("rafiq@example.com")
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val staffId = lab.staff(labId, collector, "Rafiq", "collector", "home_visit")
        val orderId = lab.homeOrder(labId)
        assertEquals(listOf(LabCollector(staffId, "Rafiq")), LabCollectorNet.list())
        LabCollectorNet.set(orderId, staffId)
        assertEquals("Rafiq", RxNet.labOrder(orderId).collector!!.name)

        compose.startSignedIn(lab, "rafiq@example.com").use {
            compose.tap("My Work")
            compose.waitFor("Sample collector")
            // The seat's lab is the collector's workplace, not their own: no owner's row beside the staff row.
            assertEquals(1, compose.onAllNodesWithText("Popular Diagnostic", substring = true).fetchSemanticsNodes().size)
            compose.tap("Sample collector")
            compose.tap("Salma") // today's visit
            compose.waitFor("House 5, Road 3")
            compose.tap("Sample taken")
            compose.tap("Sample taken") // "Sample taken?"
            compose.waitFor("Sample taken ·")
        }
        lab.signIn("rafiq@example.com")
        val visit = LabCollectorNet.visits().single()
        assertNotNull(visit.collectedAt)
        // Once taken, the patient's address and phone are no longer shown.
        assertEquals("", visit.home!!.address)

        lab.signIn("lab@example.com")
        assertEquals("received", RxNet.labOrder(orderId).status)
    }
}
