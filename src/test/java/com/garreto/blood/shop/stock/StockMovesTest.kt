/*
 * Works on stock through the API against RxServer, with no UI. It covers the movement log after an
 * opening, a purchase and a sale; a purchase that is deleted again; and no-stock sales later
 * booked into stock with NostockApi.toStock. Each test first makes the signed-in user own the
 * pharmacy.
 */
package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.SalesBook
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** An item's stock movements, deleting a purchase, and booking no-stock sales into stock. */
@RunWith(AndroidJUnit4::class)
class StockMovesTest {
    @get:Rule val srv = RxServer()

    /**
     * Signs in and sets the pharmacy's ownerUid to that user, as whom the stock calls below run.
     */
    private fun ownShop() {
        val uid = srv.signIn("shop@example.com")
        srv.server.state.table("pharmacies")[srv.shop("pharmacies", "Mirpur Pharmacy")]!!.put("ownerUid", uid)
    }

    @Test
    fun movesListedNewestFirst() = runBlocking {
        ownShop()
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.0))
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 10.0, 1.5, null)))
        CounterSale.sell(CounterSale.body(listOf(CounterSale.lineOf(CounterSale.items().single()).copy(qty = "2")), "pct", "", false, stockMode = true))

        val page = StockMovesApi.load(napa.id)
        assertEquals(listOf("sale", "purchase", "opening"), page.moves.map { it.kind })
        // Each move records the shelf before and after it: the opening goes from none to 5, the
        // purchase from 5 to 15, and the sale from 15 to 13.
        assertEquals(listOf(15.0, 5.0, null), page.moves.map { it.before })
        assertEquals(listOf(13.0, 15.0, 5.0), page.moves.map { it.after })
        assertEquals(13.0, page.item!!.qty!!, 0.0)
        assertTrue(page.ok)
    }

    @Test
    fun deletedPurchaseLeavesShelfAndList() = runBlocking {
        ownShop()
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, perBox = 10))
        // Two boxes at 10 per box add 20 pieces.
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 2.0, 80.0, null, pack = "box")))

        ShopStock.purchaseDelete(ShopStock.purchases().single().id)
        // The cache is back to 5 without a reload, so the delete also updates the cache.
        assertEquals(5.0, ShopStock.cache.value!!.single().qty!!, 0.0)
        assertTrue(ShopStock.purchases().isEmpty())
    }

    @Test
    fun noStockSalesBookedIntoStock() = runBlocking {
        ownShop()
        ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 10.0, cost = 1.5, price = 2.5))
        val napa = CounterSale.items().single()
        val lines = listOf(CounterSale.lineOf(napa, "nostock").copy(qty = "2"), CounterSale.newLine("Ors").copy(price = "5"))
        CounterSale.sell(CounterSale.body(lines, "pct", "", false, stockMode = true))
        // No-stock lines leave the shelf at 10.
        assertEquals(10.0, ShopStock.items().single().qty!!, 0.0)

        val (sold, ors) = SalesBook.load("today").first.single().pending
        // The first sold line is taken off the existing item's shelf; the second line, which has
        // no match, becomes a new item with a cost of 3.
        val n = NostockApi.toStock(listOf(NostockApi.Target(sold, napa, "", null, shelf = true), NostockApi.Target(ors, null, "Ors", 3.0)))

        assertEquals(2, n)
        val shelf = ShopStock.cache.value!!.associateBy { it.name }
        // 10 − 2 = 8 once the sold pair is booked.
        assertEquals(8.0, shelf["Napa"]!!.qty!!, 0.0)
        assertEquals(3.0, shelf["Ors"]!!.cost!!, 0.0)
    }
}
