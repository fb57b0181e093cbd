package com.garreto.blood.shop.offline

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.back
import com.garreto.blood.net
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.garreto.blood.shop.counter.CounterServer
import com.garreto.blood.shop.counter.onMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Offline point of sale: from My Work the owner turns it on and sells two items with no internet, which reach the
 *  server's receipts and sales book once back online; the 7-day gate. */
@RunWith(AndroidJUnit4::class)
class OfflineSaleTest {
    @get:Rule(order = 0) val srv = CounterServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()
    private var clock = System.currentTimeMillis()

    @After
    fun reset() { Offline.resetForTest(); Offline.depsFactory = null }

    private fun start(): String {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val owner = srv.signIn("owner@example.com", "Nabil")
        srv.server.state.table("shopItems")["i1"] = JSONObject().put("id", "i1").put("shopId", owner)
            .put("name", "Napa 500").put("price", 2.0).put("qty", 100.0).put("unit", "tab")
        Offline.depsFactory = { c -> object : OfflineDeps by RealDeps(c) { override fun now() = clock } }
        Offline.init(ctx)
        return owner
    }

    @Test
    fun sellTwoItemsOfflineThenSync() {
        val owner = srv.signIn("owner@example.com", "Nabil")
        // Their approved pharmacy, with two items in stock.
        srv.server.state.table("pharmacies")[owner] = JSONObject().put("id", owner).put("ownerUid", owner)
            .put("name", "Nabil Pharmacy").put("phone", "01711000001").put("district", "ঢাকা").put("status", "approved")
        for ((id, name, price) in listOf(Triple("i1", "Napa 500", 2.0), Triple("i2", "Seclo 20", 7.0)))
            srv.server.state.table("shopItems")[id] = JSONObject().put("id", id).put("shopId", owner)
                .put("name", name).put("price", price).put("qty", 100.0).put("unit", "tab")
        // A new process: the offline part starts afresh with its watch on the network (the callback an earlier test's app
        // registered went with that test's ConnectivityManager).
        Offline.resetForTest()
        OfflineNetState::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        compose.openMyPharmacy(srv, "owner@example.com").use {
            compose.tapBusinessSettings()
            compose.tap("Offline devices")
            compose.tap("Register this business")
            compose.tap("Activate")
            // The phone's network goes away; the owner sells at the offline desk once it has opened.
            compose.waitFor("Search item")
            net(false)
            for (name in listOf("Napa 500", "Seclo 20")) { compose.type("Search item", name.take(4)); compose.tap(name) }
            compose.waitFor("৳9")
            compose.tap("Record sale & give receipt")
            compose.waitFor("D1-000001")
            compose.back()
            compose.waitFor("1 saved, will send later")
            // Back online, what waits is sent.
            net(true)
            compose.waitFor("All sent")
        }
        val inv = srv.server.state.table("invoices").values.single()
        assertEquals(listOf("D1-000001", 9.0, 9.0), listOf(inv.optString("no"), inv.optDouble("total"), inv.optDouble("paid")))
        // The pharmacy's sale is in its sales book too (Counter sale > Today's sales), with its receipt.
        val sale = srv.server.state.table("sales").values.single()
        assertEquals(listOf(owner, 9.0, inv.optString("id")), listOf(sale.optString("shopId"), sale.optDouble("total"), sale.optString("invoiceId")))
        assertEquals(99.0, srv.server.state.table("shopItems")["i1"]!!.optDouble("qty"), 0.0)
        // through the stock ledger, as the product's history reads it
        assertEquals(listOf(-1.0), srv.server.state.table("stockMoves").values.filter { it.optString("itemId") == "i1" }.map { it.optDouble("delta") })
    }

    @Test
    fun sevenDaysOfflineAndAClockSetBackRefuseSales() = onMain {
        val owner = start()
        Offline.enable("pharmacy", owner, OffBiz("Nabil Pharmacy"))
        val store = Offline.store("pharmacy", owner)!!
        Offline.online.value = false
        val sale = OffOp.Sale(listOf(OffSaleLine(null, "Bandage", 1.0, 50.0)))
        clock += 6 * 86_400_000L
        recordApproved(store, sale)
        clock -= 3_600_000L
        assertEquals("clock", refusal { recordApproved(store, sale) })
        clock += 2 * 86_400_000L
        assertEquals("login_expired", refusal { recordApproved(store, sale) })
    }

    private suspend fun refusal(block: suspend () -> Unit): String {
        try {
            block()
        } catch (e: OffError) {
            return e.code
        }
        fail("not refused")
        return ""
    }
}
