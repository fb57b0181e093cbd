/*
 * Builds a pharmacy with one product, a purchase and a sale, then runs a count and a write-off
 * through the Stock screen. It checks the figures twice: on the Accounts screen, and again in
 * ShopAccounts.report. Worked numbers follow. Ten Napa at 1.5 cost ৳15 bought. Four sold at 2.5
 * give ৳10 net. Profit is 10 − 4×1.5 = ৳4. The count from 10 to 7 loses 3×1.5 = 4.5, and the 3
 * written off lose another 4.5. Net profit is 4 − 4.5 − 4.5 = −৳5.
 */
package com.garreto.blood.shop.accounts

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.has
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import com.garreto.blood.type
import com.garreto.blood.shop.stock.PurchaseLineIn
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.hasTestTag
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From My Work, the accounts report sums a day's sale against the shelf's cost, the purchase bought, and what a count and
 *  a write-off lost. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ShopAccountsTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun reportSumsSalesAndPurchases() = runBlocking {
        val shop = srv.approvedPharmacy("shop@example.com")
        // The selling price of 2.5 sets the sale's value; the purchase below sets the 1.5 unit
        // cost that profit and losses are measured against.
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", price = 2.5))
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 10.0, 1.5, null)))
        // The sale is written straight into the server's sales table for this shop, with createdAt
        // now so the "today" report includes it; it does not go through the stock, so the shelf
        // still holds 10.
        srv.server.state.table("sales")["s1"] = JSONObject().put("id", "s1").put("shopId", shop).put("source", "counter")
            .put("lines", JSONArray().put(JSONObject().put("name", "Napa").put("qty", 4).put("unitPrice", 2.5)))
            .put("createdAt", System.currentTimeMillis())
        compose.openMyPharmacy(srv, "shop@example.com").use {
            // The shelf's 10 counted as 7, then 3 written off as broken: what was lost is counted in the report.
            compose.tap("Stock")
            compose.tap("Count / write off")
            compose.tap("Count")
            compose.type("Counted", "7")
            compose.tap("Save")
            // The adjust form must close before the next step, or the second adjustment would
            // start on a form that is still open.
            compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("adjust_form")).fetchSemanticsNodes().isEmpty() }
            compose.tap("Count / write off")
            compose.tap("Dump")
            compose.type("How many", "3")
            compose.tap("Broken / damaged")
            compose.tap("Save")
            compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("adjust_form")).fetchSemanticsNodes().isEmpty() }
            compose.tap("Accounts")
            compose.waitFor("Short at counting")
            // Each label is asserted with itself as the message, so a failure names the missing
            // figure.
            listOf("Sold (after discount)", "৳10", "৳4", "৳15", "Written off", "−৳5").forEach { assertTrue(it, compose.has(it)) }
        }

        val r = ShopAccounts.report("today")
        assertEquals(1, r.sales)
        assertEquals(10.0, r.net, 0.0)
        assertEquals(4.0, r.profit, 0.0)
        assertEquals(15.0, r.bought, 0.0)
        // bySource pairs the number of sales with their net: one counter sale worth ৳10.
        assertEquals(1 to 10.0, r.bySource["counter"])
        // The write-off and the count loss are each 3 × 1.5; net profit is 4 − 4.5 − 4.5.
        assertEquals(listOf(4.5, 4.5, -5.0), listOf(r.writeOff, r.countLoss, r.netProfit))
        // "All shops" sums every shop of the owner, each on its own line.
        assertEquals(listOf("Nabil Pharmacy" to 10.0), ShopAccounts.report("today", allShops = true).byShop.map { it.name to it.net })
    }
}
