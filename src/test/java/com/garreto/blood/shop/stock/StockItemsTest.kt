/*
 * Adds two products through catalogue search on the stock screen, then records a purchase of 20 of
 * one at 0.8 each and reads the shelf back through ShopStock.
 */
package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From My Work, a pharmacy adds two products, buys 20 of one, and its shelf count and cost follow. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class StockItemsTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun purchaseRaisesStock() {
        srv.approvedPharmacy("shop@example.com")
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Stock")
            // Each pass waits for the product count to read i + 1, so the second add starts only
            // after the first is saved.
            listOf("Napa" to "Paracetamol · tablet", "Seclo" to "Omeprazole · capsule").forEachIndexed { i, (name, what) ->
                compose.tap("Add a product")
                compose.type("Find a medicine", name)
                compose.mainClock.advanceTimeBy(1_000) // the search waits for typing to pause
                compose.waitFor(what)
                compose.tap("Add")
                compose.waitFor("${i + 1} products")
            }
            compose.tap("Buy")
            compose.type("Product", "nap")
            compose.tap("Napa")
            compose.type("Quantity", "20")
            compose.type("Cost price", "0.8")
            compose.tap("Save")
            compose.waitFor("Napa ×20")
        }
        val shelf = runBlocking { ShopStock.items() }.associateBy { it.name }
        // The second product is kept under its catalogue name, not the text typed into the search.
        assertEquals(listOf("Napa", "Seclo 20"), shelf.keys.sorted())
        // Both the 20 and the 0.8 come from the single purchase.
        assertEquals(20.0, shelf.getValue("Napa").qty!!, 0.0)
        assertEquals(0.8, shelf.getValue("Napa").cost!!, 0.0)
    }
}
