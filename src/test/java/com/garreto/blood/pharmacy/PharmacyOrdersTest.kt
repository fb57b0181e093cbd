package com.garreto.blood.pharmacy

import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.has
import com.garreto.blood.back
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.rx.RxApi
import com.garreto.blood.rx.RxNet
import com.garreto.blood.rx.RxStateMed
import com.garreto.blood.rx.RxStateText
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Prescription orders and dispensing at the pharmacy: answer the order, open the code, dispense, book the sale; a medicine not had is missed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class PharmacyOrdersTest {
    @get:Rule(order = 0) val ph = PharmServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** A prescription Karim sent from his phone to [shopId] (the doctor's writing and the patient's send are rx's jobs);
     *  answers the order's id. Karim stays signed in. */
    private fun sentTo(shopId: String, mode: String = "shop"): String {
        val s = ph.server.state
        s.table("rx")["rx1"] = JSONObject().put("id", "rx1").put("code", "40404040").put("status", "active")
            .put("createdAt", System.currentTimeMillis()).put("doctor", JSONObject().put("name", "Dr. Rahman"))
            .put("patient", JSONObject().put("name", "Karim")).put("patientUid", ph.signIn("karim@example.com"))
            .put("medicines", JSONArray().put(JSONObject().put("name", "Napa").put("qty", 10))
                .put(JSONObject().put("name", "Seclo 20").put("qty", 14)))
        return runBlocking { (RxNet.sendPharmacy("rx1", shopId, mode, "House 5, Road 3", "01811000003") as JSONObject).getString("id") }
    }

    /** Opens the order on the card and waits for the order's screen to say [says]. The business list under the pane
     *  also shows "Open"; a card scrolled to the top sits under the floating "Back · My Work", so Open is pressed as a
     *  screen reader does. */
    private fun openOrder(says: String) {
        compose.waitUntil(20_000) { compose.onAllNodes(opens).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(opens).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitFor(says)
    }
    /** Waits until the order [id] stands at [status] at the server and the order's screen, that [said], has closed (a stage
     *  tapped before it closes is the screen's own button of that name). */
    private fun movedTo(id: String, status: String, said: String) {
        compose.waitUntil(20_000) { ph.server.state.table("rxorders").getValue(id).optString("status") == status }
        compose.waitUntil(20_000) { !compose.has(said) }
    }
    private val opens = hasText("Open") and hasAnyAncestor(hasTestTag("order_card") and hasAnyDescendant(hasText("40404040")))

    /** The owner takes an online order from My Work and moves it through its stages: accepted with a price, packed, handed to
     *  the rider, then what was given is written and booked as a sale. */
    @Test
    fun anOrderIsAcceptedDispensedAndBooked() = runBlocking {
        val shop = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        // The owner turns selling online on in the pharmacy's settings.
        compose.openMyPharmacy(ph, "owner@example.com", "Mirpur Pharmacy").use {
            compose.tapBusinessSettings()
            compose.tap("Selling online")
            // The card's own Settings (the area's title says Settings too).
            compose.onNode(hasText("Settings") and hasAnyAncestor(hasTestTag("pharm_online_part"))).performSemanticsAction(SemanticsActions.OnClick)
            compose.tap("Take prescription orders and deliver")
            compose.type("Delivery radius", "5")
            compose.tap("Save")
            compose.waitUntil(20_000) { ph.server.state.table("pharmacies").getValue(shop).optBoolean("online") }
        }
        val id = sentTo(shop, "online")
        // Karim also sends a photo of a paper prescription.
        val photo = RxNet.photoSend(shop, "aGVsbG8=", "House 5, Road 3", "01811000003", "Paper from Dr. Karim")
        compose.startSignedIn(ph, "owner@example.com").use {
            // The owner's notice of the order, in the bell, opens the shop's new online orders.
            compose.tap("Notifications")
            compose.tap("A prescription was sent to your shop")
            openOrder("All the medicines are available")
            compose.type("Total price", "250")
            compose.tap("All available — accept")
            movedTo(id, "accepted", "All the medicines are available")
            compose.tap("In progress")
            openOrder("Order accepted — pack the medicines")
            compose.tap("Packed") // the order's step, then the stage
            movedTo(id, "ready", "Order accepted — pack the medicines")
            compose.tap("Packed")
            openOrder("hand it to the rider")
            compose.tap("Handed to rider")
            movedTo(id, "out", "hand it to the rider")
            compose.tap("Rider handover")
            // Half the Napa strip now; the order is done once something was given.
            openOrder("With the rider")
            compose.type("Given", "5")
            compose.tap("Save")
            compose.type("Price per unit", "2")
            compose.tap("Add to sales")
            // The offer closes once the sale is booked ("Given before" shows from the dispense on).
            compose.waitUntil(20_000) { !compose.has("Add to sales") }
            // The photo order waits under New; the owner opens it, writes what the photo says and accepts.
            compose.back()
            compose.tap("New")
            compose.onNode(hasText("Open") and hasAnyAncestor(hasTestTag("order_card"))).performSemanticsAction(SemanticsActions.OnClick)
            compose.waitFor("Accept the photo order")
            compose.type("Medicine", "Napa")
            compose.type("Qty", "10")
            compose.type("Price", "2")
            compose.tap("Accept the order")
            compose.waitUntil(20_000) { ph.server.state.table("rxphotos").getValue(photo).optString("status") == "accepted" }
        }
        val order = ph.server.state.table("rxorders").getValue(id)
        assertEquals("done" to "250", order.getString("status") to order.getString("price"))
        val after = RxNet.pharmacyOpen("40404040")
        assertEquals(5 to 5, after.meds[0].got to after.meds[0].left)
        // The patient's prescription shows what was given: half the Napa and no Seclo is not all bought.
        assertEquals(listOf(5 to false, 0 to false), RxNet.activity("rx1").meds.map { it.got to it.done })
        val today = PharmacyBooks.today()
        assertEquals(1, today.sales)
        assertEquals(10.0, today.net, 0.001)
        val preview = PharmacyBooks.rxPreview("40404040", after.dispensed.single().at)
        assertTrue(preview.recorded)
        try {
            PharmacyBooks.rxRecord(preview, null, mapOf(0 to 2.0))
            fail("booked twice")
        } catch (e: ServerError) {
            assertEquals("already_recorded", e.code)
        }
        // Karim's prescription is headed as partly bought.
        ph.signIn("karim@example.com")
        assertEquals("Partly Bought (0/2)", RxStateText.primary(RxApi.get("rx1"))?.first)
        // A packed online order is not to be collected at the shop.
        assertEquals(RxStateText.medText(RxStateMed("accepted", 0, 2, "Mirpur Pharmacy", "online")),
            RxStateText.medText(RxStateMed("ready", 0, 2, "Mirpur Pharmacy", "online")))
        // Karim takes the accepted photo order back.
        RxNet.withdraw(photo, notAvailable = false)
        assertEquals("withdrawn", ph.server.state.table("rxphotos").getValue(photo).getString("status"))
    }

    /** A medicine the shop could not give is on its missed list, once a prescription, until the owner has it in stock. */
    @Test
    fun aMedicineTheShopHadNotIsMissedUntilStocked() = runBlocking {
        sentTo(ph.openShop("owner@example.com", "Mirpur Pharmacy"))
        ph.signIn("owner@example.com")
        RxNet.dispense("40404040", mapOf(0 to 10), missing = setOf(1))
        RxNet.dispense("40404040", emptyMap(), missing = setOf(1))
        val missed = RxNet.pharmacyHome().missed
        assertEquals(listOf("Seclo 20" to 1), missed.map { it.name to it.count })
        RxNet.missedClear(missed.single().k)
        assertTrue(RxNet.pharmacyHome().missed.isEmpty())
    }
}
