/*
 * Checks a lab's setup against the LabServer stub. A lab's own reference range replaces the
 * standard one on the report form, and one owner's second lab copies the first lab's prices. The
 * lab's page drops its review state once approved. A patient finds the lab, sees only its shown
 * prices and rates it. The lab that setup calls act on is the one held in ShopSel. The @After
 * method clears it so a selection never carries into the next test.
 */
package com.garreto.blood.lab

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.rx.RxNet
import com.garreto.blood.shop.stock.ShopCopyNet
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import com.garreto.blood.has
import com.garreto.blood.pharmacy.approveAtAdminPage
import org.junit.Test
import org.junit.runner.RunWith

/** Lab owner: its own reference ranges take the standard ones' place on the report form; a second lab takes the first one's prices; the
 *  lab's page once approved; a patient finds the lab from the start, opens its public prices and rates it. */
@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class LabSetupTest {
    @get:Rule(order = 0) val lab = LabServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun ownRangesReachTheReportForm() = runBlocking {
        lab.lab(lab.signIn("lab@example.com"))
        // A row without a price is named before anything is sent.
        val cbc = LabSetupNet.tests().first { it.code == "cbc" }
        // The row has an empty price and time, so checkPrices must answer a message; only its
        // presence is asserted, not its wording.
        assertNotNull(LabSetupText.checkPrices(listOf(PriceRow(LabSetupText.nextId(), cbc.code, cbc.name, "", "", true)), "", "", false))

        // A male hb range of 12.5–16.0. LabServer.rx's patient is male, so the form for that
        // prescription takes 12.5 and marks it as the lab's own.
        LabSetupNet.saveRanges(listOf(RangeSet("cbc", "hb", 12.5, 16.0, "male", "g/dL")))
        assertEquals(12.5, LabSetupNet.ranges().single().low!!, 0.0)
        val order = RxNet.labOpenCode(lab.rx("Complete Blood Count"))
        val hb = RxNet.labForm(order.id).forms.single().params.first { it.key == "hb" }
        assertEquals(12.5, hb.low!!, 0.0)
        assertTrue(hb.own)
    }

    @After fun unselect() = ShopSel.clear()

    @Test
    fun secondLabCopiesThePriceList() = runBlocking {
        val uid = lab.signIn("lab@example.com")
        val first = lab.lab(uid)
        val second = lab.lab(uid)
        // Each save goes to the selected lab; 10 is read back below as discountPct.
        ShopSel.set("lab", first)
        LabSetupNet.savePrices(listOf(PriceRow(LabSetupText.nextId(), "cbc", "CBC", "400", "1 day", true)), 10, 200)

        ShopSel.set("lab", second)
        // One price row was saved, and copy is expected to answer 1.
        assertEquals(1, ShopCopyNet.copy("lab", first))
        val copied = LabSetupNet.prices()
        assertEquals(listOf("cbc" to 400), copied.items.map { it.code to it.price })
        assertEquals(10, copied.discountPct)
    }

    /** Approved while its owner looks at My Work, the lab's page opened from its card heads as open, not under review. */
    @Test
    fun theLabsPageAfterItsApproval() {
        val id = lab.lab(lab.signIn("lab@example.com"))
        // Set back to pending so My Work first shows the review label.
        lab.server.state.table("labs").getValue(id).put("status", "pending")
        compose.startSignedIn(lab, "lab@example.com").use {
            compose.tap("My Work")
            compose.waitFor("Under review")
            // Approved while the screen is already open; the card is tapped afterwards.
            lab.approveAtAdminPage("labs", id)
            compose.tap("Popular Diagnostic")
            compose.waitFor("Online requests")
            compose.waitUntil(20_000) { !compose.has("Under review") }
        }
    }

    @Test
    fun patientFindsALabOpensItsPricesAndRatesIt() = runBlocking {
        val id = lab.lab(lab.signIn("lab@example.com"))
        LabSetupNet.savePrices(listOf(PriceRow(LabSetupText.nextId(), "cbc", "CBC", "400", "1 day", true),
            PriceRow(LabSetupText.nextId(), "fbs", "FBS", "150", "", false)), 10, 200)
        // A second, pending lab of another owner; the finder below must still return only the
        // approved one.
        lab.server.state.table("labs")[lab.lab("someone")]!!.put("status", "pending")

        compose.startSignedIn(lab, "patient@example.com").use {
            compose.tap("Services")
            compose.tap("Lab")
            compose.tap("More")
            compose.tap("Open")
            compose.waitFor("৳400")
            compose.tap("Rate")
            compose.tap("4 stars")
            compose.tap("Send rating")
            compose.waitFor("4.0")
        }
        val found = RxNet.labs("ঢাকা", homeCollection = true).single()
        assertEquals(id, found.id)
        // Only the CBC row, saved with its last flag true, counts: one test at 400, together with
        // the 10 and 200 passed to savePrices. The FBS row, flagged false, is left out here and
        // from the public list.
        assertEquals(PriceSummary(1, 400, 10, 200), found.prices)
        // The public list names the test by its full name for code "cbc", not the "CBC" typed into
        // the row.
        assertEquals(listOf("Complete Blood Count" to 400), RxNet.labPricesPublic(id)!!.items.map { it.name to it.price })
    }
}
