package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.rx.RxServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.YearMonth
import java.time.ZoneId

/** A pharmacy's lots and expiry, write-offs, counts, and stock sent to the owner's other pharmacy. */
@RunWith(AndroidJUnit4::class)
class LotsAndTransfersTest {
    @get:Rule val srv = RxServer()

    private fun owned(name: String, uid: String) = srv.shop("pharmacies", name).also { srv.server.state.table("pharmacies")[it]!!.put("ownerUid", uid) }

    @Test
    fun lotsAndExpiry() = runBlocking {
        owned("Mirpur Pharmacy", srv.signIn("shop@example.com"))
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.0))
        val month = YearMonth.now(ZoneId.of("Asia/Dhaka")).toString()
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 10.0, 1.5, month, batch = "B7")))

        val lot = StockLots.expiry().single()
        assertEquals(listOf(10.0, false), listOf(lot.qty, lot.expired))
        assertTrue(StockLots.lotSave(napa.id, lot.lotId, "2020-01").lots.single().expired)
        StockLots.writeOff(StockLots.expiry().single { it.expired })
        assertEquals(5.0, ShopStock.items().single().qty!!, 0.0)
        assertEquals(emptyList<ExpiryLot>(), StockLots.expiry())
    }

    @Test
    fun transfers() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        owned("Mirpur Pharmacy", uid)
        val banani = owned("Banani Pharmacy", uid)
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 25.0, perStrip = 10))

        assertEquals(listOf(OtherShop(banani, "Banani Pharmacy")), StockLots.transfers().second)
        StockLots.transfer(napa.id, banani, 2.0, "strip")
        assertEquals(5.0, ShopStock.items().single().qty!!, 0.0)
        val t = StockLots.transfers().first.single()
        assertEquals(listOf("out", "Banani Pharmacy", 20.0), listOf(t.dir, t.otherName, t.qty))
        try {
            ShopSel.set("pharmacy", banani)
            assertEquals(20.0, ShopStock.items().single { it.name == "Napa" }.qty!!, 0.0)
        } finally { ShopSel.clear() }
    }

    @Test
    fun stockCount() = runBlocking {
        owned("Mirpur Pharmacy", srv.signIn("shop@example.com"))
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 7.0, perBox = 10))
        ShopStock.adjust(StockAdjust(napa.id, "count", 2.0, pack = "box", seen = 7.0))
        assertEquals(20.0, ShopStock.items().single().qty!!, 0.0)
    }
}
