package com.garreto.blood.shop.sale

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A counter sale of 2 from a shelf of 5 lands in the sales book and leaves 3 on the shelf. */
@RunWith(AndroidJUnit4::class)
class CounterSaleTest {
    @get:Rule val srv = RxServer()

    @Test
    fun saleBookedAndTakenOffShelf() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        srv.server.state.table("pharmacies")[srv.shop("pharmacies", "Mirpur Pharmacy")]!!.put("ownerUid", uid)
        ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.5))

        val line = CounterSale.lineOf(CounterSale.items().single()).copy(qty = "2")
        val r = CounterSale.sell(CounterSale.body(listOf(line), "pct", "", false, stockMode = true))

        assertEquals(5.0, r.net!!, 0.0)
        assertEquals("Napa", SalesBook.load("today").first.single().lines.single().name)
        assertEquals(3.0, ShopStock.items().single().qty!!, 0.0)
    }
}
