package com.garreto.blood.lab

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.pharmacy.approveAtAdminPage
import com.garreto.blood.rx.RxNet
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A lab registered through Add my business, approved at the admin page, gives its tests their prices, which a patient's lab finder shows. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LabPricesScreenTest {
    @get:Rule(order = 0) val lab = LabServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun registerALabAndGiveATestItsPrice() {
        compose.startSignedIn(lab, "lab@example.com").use {
            compose.tap("Settings and Profile")
            compose.tap("Add my business")
            compose.tap("Take test requests, send reports")
            compose.tap("Register your lab")
            compose.tap("Save")
            compose.waitFor("Enter the lab name")
            compose.type("Lab name", "Popular Diagnostic")
            compose.type("Address", "Dhanmondi 2")
            compose.tap("Save")
            compose.waitFor("Saved")
            // A patient's lab finder lists no lab still waiting for approval.
            lab.rx("CBC", "TSH")
            assertEquals(emptyList<LabOption>(), options())
            lab.approveAtAdminPage("labs", lab.server.state.table("labs").keys.single())
            compose.tap("Back · My Work")
            compose.tap("Popular Diagnostic")
            compose.tap("Tests & prices")
            compose.type("ট্যাব", "blood count")
            compose.tap("Add")
            // A test without a price is named before anything is sent.
            compose.tap("Save")
            compose.waitFor("Complete Blood Count: Write the price")
            compose.type("Price", "400")
            // The typed price outlives the phone turning (the screen recreated) until Save.
            it.recreate()
            compose.tap("Save")
            compose.waitFor("Patients see these prices now")
        }
        assertEquals(listOf("cbc" to 400), runBlocking { LabSetupNet.prices() }.items.map { it.code to it.price })
        // Once approved, the patient's lab finder prices a prescription's tests at this lab, and names a test it doesn't do.
        val option = options().single()
        assertEquals(listOf(true, 1, 400, listOf("TSH")), listOf(option.priced, option.have, option.estimate, option.missing))
    }

    private fun options() =
        runBlocking { RxNet.labOptions(lab.server.state.table("rx").keys.single(), "ঢাকা", null, listOf("CBC", "TSH")) }.items
}
