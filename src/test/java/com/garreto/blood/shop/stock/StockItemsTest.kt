package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A pharmacy adds a product, books a purchase of boxes, and the shelf count rises by the box size. */
@RunWith(AndroidJUnit4::class)
class StockItemsTest {
    @get:Rule val srv = RxServer()

    @Test
    fun purchaseRaisesStock() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        srv.server.state.table("pharmacies")[srv.shop("pharmacies", "Mirpur Pharmacy")]!!.put("ownerUid", uid)

        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, perBox = 10, price = 2.0))
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 2.0, 80.0, "2027-06", pack = "box")))

        val shelf = ShopStock.items().single()
        assertEquals(25.0, shelf.qty!!, 0.0)
        assertEquals(8.0, shelf.cost!!, 0.0)
        assertEquals(2.0, ShopStock.purchases().single().lines.single().qty, 0.0)
    }
}
