/*
 * Drives the lab's stock screens through Compose on a Robolectric phone against the LabServer
 * stub, then checks the outcome through LabStockNet calls made after the app has closed. The goods
 * get a low mark of 20, a purchase of 100 at 8 each, and a use of 85, which leaves 15 and puts
 * them on the short list. A second purchase is then made on credit and the supplier is paid over
 * the network.
 */
package com.garreto.blood.labstock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.lab.LabServer
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Lab consumables from the lab's My Work: new goods, a purchase, use, what runs short, pay the supplier. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LabStockTest {
    /**
     * The server rule has order 0 so it wraps the Compose rule and is running before the app
     * starts.
     */
    @get:Rule(order = 0) val lab = LabServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun buyUseShortListAndPayTheSupplier() = runBlocking {
        lab.lab(lab.signIn("lab@example.com"))
        // use closes the app at the end of the block, before the server checks below.
        compose.startSignedIn(lab, "lab@example.com").use {
            compose.tap("My Work")
            compose.tap("Popular Diagnostic")
            compose.tap("Stock")
            compose.tap("New goods")
            compose.type("Name", "EDTA tube")
            compose.tap("Tube")
            // 100 bought less 85 used leaves 15, below this mark of 20, so the goods land under
            // Short.
            compose.type("Low mark", "20")
            compose.tap("Save")
            // The saved goods open once the server has them; Back closes them.
            compose.waitFor("Lots and expiry")
            compose.tap("Back")
            compose.tap("Buy")
            compose.tap("New purchase")
            compose.type("Supplier", "Medi Supply")
            compose.tap("Goods")
            compose.tap("EDTA tube")
            compose.type("How much", "100")
            compose.type("Cost each", "8")
            compose.tap("Save")
            compose.waitFor("Paid at purchase")
            compose.tap("Back")
            compose.tap("Stock")
            compose.tap("EDTA tube")
            compose.tap("Write use")
            compose.type("How much", "85")
            compose.tap("Save")
            compose.waitFor("In stock: 15")
            compose.tap("Back")
            compose.tap("Short")
            compose.waitFor("Low or none left")
        }
        assertEquals(listOf("EDTA tube"), LabStockNet.short().items.map { it.name })
        // single fails if this supplier is missing or listed twice.
        assertEquals(800.0, LabStockNet.suppliers().unlisted.single { it.name == "Medi Supply" }.bought, 0.0)
        // Bought on credit, the supplier's due is paid later.
        val tube = LabStockNet.short().items.single()
        // 500 is sent against 100 × 8 = 800, so the due comes back as 800 − 500 = 300.
        val bought = LabStockNet.purchaseAdd("Medi Supply", "", 500.0, listOf(BuyLineIn(tube.id, 100.0, 8.0, "2030-06")))
        assertEquals(300.0, bought.due, 0.0)
        LabStockNet.supplierPay(null, bought.id, 300.0, "cash", "")
        // The first purchase was paid at purchase, so the second one's 300, now paid, was the only
        // due left.
        assertEquals(0.0, LabStockNet.suppliers().unlisted.single().due, 0.0)
    }
}
