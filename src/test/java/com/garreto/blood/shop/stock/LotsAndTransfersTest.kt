/*
 * Drives a pharmacy's stock through three flows: purchase lots with expiry months, a transfer to a
 * second pharmacy that the same owner adds and gets approved, and a shelf count. Setup goes
 * through ShopStock and StockLots directly, and the actions go through the compose UI. Each test
 * ends by reading stock back, either through ShopStock or straight from the stub server's tables.
 */
package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.garreto.blood.Gps
import com.garreto.blood.gps
import com.garreto.blood.photo
import com.garreto.blood.pick
import com.garreto.blood.pharmacy.approveAtAdminPage
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.YearMonth
import java.time.ZoneId

/** From My Work, a pharmacy's expired lot written off, a count, and stock sent to the owner's other pharmacy. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [Gps::class])
class LotsAndTransfersTest {
    /**
     * The server rule runs first, so approvedPharmacy and the app both find it up.
     */
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun lotsAndExpiry() {
        srv.approvedPharmacy("shop@example.com")
        val napa = runBlocking {
            val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.0))
            // The current month in the Asia/Dhaka zone is used as the expiry, so the new lot is
            // not yet expired whatever zone the test machine is in.
            val month = YearMonth.now(ZoneId.of("Asia/Dhaka")).toString()
            // Ten bought at 1.5 in one batch make a lot; the opening 5 saved above show up in no
            // expiry entry, which is why expiry() returns a single one.
            ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 10.0, 1.5, month, batch = "B7")))
            napa
        }
        val lot = runBlocking { StockLots.expiry() }.single()
        assertEquals(listOf(10.0, false), listOf(lot.qty, lot.expired))
        // Moving the same lot's expiry back to an earlier month makes it count as expired, and
        // that is the lot the Short view offers to write off.
        assertTrue(runBlocking { StockLots.lotSave(napa.id, lot.lotId, "2020-01") }.lots.single().expired)
        // The owner finds the expired lot under Stock > Short and writes it off.
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Stock")
            compose.tap("Short")
            compose.tap("Write off")
            // The lot leaves the card once the server took it.
            compose.waitUntil(20_000) { !compose.has("Write off") }
        }
        // 5 opening + 10 bought − 10 written off leaves 5 on the shelf.
        assertEquals(5.0, runBlocking { ShopStock.items() }.single().qty!!, 0.0)
        // The written-off lot also drops out of the expiry list.
        assertEquals(emptyList<ExpiryLot>(), runBlocking { StockLots.expiry() })
    }

    /** The owner adds a second pharmacy with My Work's +; once approved, 20 of Mirpur's 25 are sent to it. */
    @Test
    fun transfers() {
        val mirpur = srv.approvedPharmacy("shop@example.com", "Mirpur Pharmacy")
        // The first pharmacy is selected before the save, so the 25 belong to it.
        runBlocking { ShopSel.set("pharmacy", mirpur); ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 25.0)) }
        compose.openMyPharmacy(srv, "shop@example.com", "Mirpur Pharmacy").use { app ->
            compose.tap("Back · My Work")
            compose.tap("Tap + to add another business")
            compose.tap("Pharmacy")
            compose.type("Pharmacy name", "Banani Pharmacy")
            compose.type("drug licence number", "DL-2")
            compose.type("Address", "Banani 11")
            // The Gps shadow reports this fix for the location button below.
            gps(23.79, 90.4)
            compose.tap("Use current location as shop location")
            compose.waitFor("Shop location set")
            // The notification permission the app asked for at its start is left unanswered.
            app.onActivity { while (shadowOf(it).nextStartedActivityForResult != null) Unit }
            // Each pass adds a photo and waits until there are i + 1 Change buttons, so the three
            // photos land one after another.
            repeat(3) { i ->
                compose.tap("Add photo")
                app.onActivity { pick(it, photo()) }
                compose.waitUntil(20_000) { compose.onAllNodesWithText("Change").fetchSemanticsNodes().size == i + 1 }
            }
            compose.tap("I accept the terms for service providers")
            compose.tap("Save")
            compose.waitFor("Waiting for approval")
            // Approval goes through the admin page; the new pharmacy's id is looked up by name in
            // the server's pharmacies table.
            srv.approveAtAdminPage("pharmacies", srv.server.state.table("pharmacies").values.single { it.optString("name") == "Banani Pharmacy" }.getString("id"))
            compose.tap("Back · My Work")
            compose.tap("Mirpur Pharmacy")
            compose.tap("Stock")
            // A row's Send shows once the other shops have loaded ("send" alone is also in the QR card's words).
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("Send", ignoreCase = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("Send")
            // 20 of the 25 leave the first pharmacy.
            compose.type("How many", "20")
            compose.tap("Send to another shop")
            compose.waitFor("Sent to Banani Pharmacy")
            compose.tap("Switch")
            compose.tap("Banani Pharmacy")
            compose.tap("Stock")
            compose.waitFor("Came from Mirpur Pharmacy")
            // Banani, not the first pharmacy, starts selling online.
            compose.tapBusinessSettings()
            compose.tap("Selling online")
            // The Settings node is matched inside pharm_online_part because Settings text appears
            // elsewhere on the screen too; the click is sent as a semantics action.
            compose.onNode(hasText("Settings") and hasAnyAncestor(hasTestTag("pharm_online_part"))).performSemanticsAction(SemanticsActions.OnClick)
            compose.tap("Take prescription orders and deliver")
            compose.tap("Save")
            // Polls the server until the second pharmacy's online flag is set.
            compose.waitUntil(20_000) { srv.server.state.table("pharmacies").values.single { it.optString("name") == "Banani Pharmacy" }.optBoolean("online") }
        }
        // The first pharmacy stays offline.
        assertEquals(false, srv.server.state.table("pharmacies").getValue(mirpur).optBoolean("online"))
        // Finds the one shop item whose shop has the given name and reads its quantity from the
        // server.
        val napa = { name: String -> srv.server.state.table("shopItems").values.single { item ->
            srv.server.state.table("pharmacies")[item.optString("shopId")]?.optString("name") == name }.optDouble("qty") }
        // 25 − 20 = 5 stay behind, and 20 arrive.
        assertEquals(listOf(5.0, 20.0), listOf(napa("Mirpur Pharmacy"), napa("Banani Pharmacy")))
    }

    @Test
    fun stockCount() {
        srv.approvedPharmacy("shop@example.com")
        runBlocking { ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 7.0)) }
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Stock")
            compose.tap("Count / write off")
            compose.tap("Count")
            compose.type("Counted", "5")
            compose.tap("Save")
            // The dialog closes once the app has the server's answer.
            compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("adjust_form")).fetchSemanticsNodes().isEmpty() }
        }
        // Counting 5 against the 7 on record sets the shelf to the counted 5, not to 7 − 5.
        assertEquals(5.0, runBlocking { ShopStock.items() }.single().qty!!, 0.0)
    }
}
