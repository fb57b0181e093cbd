/*
 * Puts one counter sale straight into the stub server's sales table. It then checks that the sales
 * book screen shows the sale, and that deleting it empties both the screen and the list SalesBook
 * returns.
 */
package com.garreto.blood.shop.sale

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From My Work, a pharmacy's sales book lists today's sale with its total, and a deleted sale leaves it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SalesBookTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun todaysSaleListedThenDeleted() {
        // The returned shop id is what ties the seeded sale to this pharmacy.
        val shop = srv.approvedPharmacy("shop@example.com")
        // A sale as pharmacy's books_sale_add keeps it.
        srv.server.state.table("sales")["s1"] = JSONObject().put("id", "s1").put("shopId", shop).put("source", "counter")
            .put("lines", JSONArray().put(JSONObject().put("name", "Napa").put("qty", 3).put("unitPrice", 2.5)))
            .put("at", System.currentTimeMillis()).put("createdAt", System.currentTimeMillis())
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Counter sale")
            compose.tap("Today's sales")
            // One sale of 3 at 2.5 each gives the 7.5 total.
            compose.waitFor("1 sales · ৳7.5")
            compose.waitFor("Napa ×3")
            // Deleting takes two taps on Delete; the empty-day text only shows after the second
            // tap.
            compose.tap("Delete")
            compose.tap("Delete")
            compose.waitFor("No sales today yet.")
        }
        // Reloading through SalesBook shows the sale is gone on the server, not only from the
        // screen.
        assertTrue(runBlocking { SalesBook.list("today") }.isEmpty())
    }
}
