/*
 * Uses RxServer without the UI to check two stock paths. A sale booked in no-stock mode waits in
 * NostockApi's pending list instead of lowering the shelf. ShopCopyNet copies one pharmacy's
 * product list into another pharmacy owned by the same user.
 */
package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.rx.RxServer
import com.garreto.blood.shop.sale.CounterSale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Sales made without stock wait in the no-stock list; an owner's second pharmacy takes the first one's product list. */
@RunWith(AndroidJUnit4::class)
class NostockAndCopyTest {
    @get:Rule val srv = RxServer()

    /**
     * The selected shop is cleared after each test so a selection made here does not carry into
     * the next test.
     */
    @After fun unselect() = ShopSel.clear()

    @Test
    fun nostockSaleWaitsForStock() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        // Setting ownerUid makes the signed-in user this pharmacy's owner.
        srv.server.state.table("pharmacies")[srv.shop("pharmacies", "Mirpur Pharmacy")]!!.put("ownerUid", uid)
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.5))

        val lines = listOf(CounterSale.lineOf(CounterSale.items().single(), "nostock").copy(qty = "2"),
            CounterSale.newLine("Seclo 20").copy(price = "10"))
        CounterSale.sell(CounterSale.body(lines, "pct", "", false, stockMode = true))

        val p = NostockApi.pending()
        assertEquals(listOf("Napa", "Seclo 20"), p.items.map { it.name })
        assertEquals(napa.id, p.items[0].match!!.id)
        assertNull(p.items[1].match)
        // 2 × 2.5 = 5 for the stocked line, plus 10 for the unlisted one.
        assertEquals(15.0, p.net, 0.0)
        // Selling in no-stock mode leaves the shelf at 5.
        assertEquals(5.0, ShopStock.items().single().qty!!, 0.0)
    }

    @Test
    fun priceListCopiedFromOwnersOtherPharmacy() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        val mirpur = srv.shop("pharmacies", "Mirpur Pharmacy")
        val banani = srv.shop("pharmacies", "Banani Pharmacy")
        listOf(mirpur, banani).forEach { srv.server.state.table("pharmacies")[it]!!.put("ownerUid", uid) }
        ShopSel.set("pharmacy", mirpur)
        ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 30.0, perStrip = 10, price = 2.5))

        // Switching to the second pharmacy first makes it the target of the copy.
        ShopSel.set("pharmacy", banani)
        // others drops the current shop, which leaves only the first pharmacy as a source.
        val from = ShopCopyNet.others(listOf(mirpur to "Mirpur Pharmacy", banani to "Banani Pharmacy"), banani).single().first
        assertEquals(1, ShopCopyNet.copy("pharmacy", from))

        val copied = ShopStock.items().single()
        assertEquals("Napa", copied.name)
        assertEquals(2.5, copied.price!!, 0.0)
        assertEquals(10, copied.perStrip)
        // Name, price and strip size come across, while quantity starts at 0.
        assertEquals(0.0, copied.qty!!, 0.0)
    }
}
