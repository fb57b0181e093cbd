package com.garreto.blood.shop.sale

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.back
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import kotlinx.coroutines.runBlocking
import com.garreto.blood.invoice.InvoiceApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From My Work, a counter sale of 2 from a shelf of 5 lands in the sales book and leaves 3 on the shelf; selling 6 is refused. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CounterSaleTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun saleBookedAndTakenOffShelf() {
        srv.approvedPharmacy("shop@example.com")
        runBlocking { ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.5)) }
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Counter sale")
            compose.type("Search medicine or scan", "nap")
            compose.tap("Napa")
            compose.type("Qty", "2")
            compose.waitFor("৳5")
            // Two quick taps on Done, before the button shows busy, record one sale.
            val done = compose.onNodeWithTag("sale_done").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
            compose.runOnUiThread { done(); done() }
            // The sale's receipt opens on top; the back key closes it.
            compose.waitFor("Share PDF")
            compose.back()
            compose.tap("Today's sales")
            compose.waitFor("Napa ×2")
        }
        assertEquals(5.0, runBlocking { SalesBook.load("today") }.first.single().net, 0.0)
        assertEquals(3.0, runBlocking { ShopStock.items() }.single().qty!!, 0.0)
        // One Napa handed back at the receipt goes back on the shelf ("Put back in stock", ticked by default).
        runBlocking { InvoiceApi.returnLines(srv.server.state.table("invoices").values.single().getString("id"), mapOf(0 to 1.0), "") }
        assertEquals(4.0, runBlocking { ShopStock.items() }.single().qty!!, 0.0)
    }

    @Test
    fun overSellingIsRefusedAndTheLineMarked() = runBlocking {
        srv.approvedPharmacy("shop@example.com")
        ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.5))

        val lines = listOf(CounterSale.lineOf(CounterSale.items().single(), SaleStockRule.STOCK).copy(qty = "6"))
        val e = try { CounterSale.sell(CounterSale.body(lines, "pct", "", false, stockMode = true)); null } catch (e: ServerError) { e }
        assertTrue(SaleStockRule.isConflict(e!!))
        val marked = SaleStockRule.applyConflict(lines, listOf(0), e.data)!!.single()
        assertEquals(SaleStockRule.State.SHORT, SaleStockRule.state(marked, listOf(marked), true))
        assertEquals(5.0, SaleStockRule.fits(marked)!!, 0.0)
        assertEquals(5.0, ShopStock.items().single().qty!!, 0.0)
    }
}
