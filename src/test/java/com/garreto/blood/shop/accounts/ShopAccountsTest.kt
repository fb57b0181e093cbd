package com.garreto.blood.shop.accounts

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import com.garreto.blood.shop.stock.PurchaseLineIn
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The accounts report sums a day's sale against the shelf's cost, and the purchase bought. */
@RunWith(AndroidJUnit4::class)
class ShopAccountsTest {
    @get:Rule val srv = RxServer()

    @Test
    fun reportSumsSalesAndPurchases() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        val shop = srv.shop("pharmacies", "Mirpur Pharmacy")
        srv.server.state.table("pharmacies")[shop]!!.put("ownerUid", uid)
        val napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", price = 2.5))
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 10.0, 1.5, null)))
        srv.server.state.table("sales")["s1"] = JSONObject().put("id", "s1").put("shopId", shop).put("source", "counter")
            .put("lines", JSONArray().put(JSONObject().put("name", "Napa").put("qty", 4).put("unitPrice", 2.5)))
            .put("createdAt", System.currentTimeMillis())

        val r = ShopAccounts.report("today")
        assertEquals(1, r.sales)
        assertEquals(10.0, r.net, 0.0)
        assertEquals(4.0, r.profit, 0.0)
        assertEquals(15.0, r.bought, 0.0)
        assertEquals(1 to 10.0, r.bySource["counter"])
    }
}
