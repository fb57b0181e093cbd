package com.garreto.blood.shop.offline

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.shop.counter.CounterServer
import com.garreto.blood.shop.counter.onMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Offline point of sale: bootstrap, a sale with no internet, its sync, the devices list, the 7-day gate. */
@RunWith(AndroidJUnit4::class)
class OfflineSaleTest {
    @get:Rule val srv = CounterServer()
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
    fun bootstrapSellOfflineSyncAndDevices() = onMain {
        val owner = start()
        Offline.enable("pharmacy", owner, OffBiz("Nabil Pharmacy"))
        val store = Offline.store("pharmacy", owner)!!
        assertEquals(100.0, store.items("napa").single().stock, 0.0)
        Offline.online.value = false
        val rec = recordApproved(store, OffOp.Sale(listOf(OffSaleLine("i1", "Napa 500", 10.0, 2.0)), paid = 20.0))
        assertEquals("pending", rec.receipt!!.sync)
        assertEquals(1, store.pending())
        assertEquals(90.0, store.items("napa").single().stock, 0.0)
        Offline.online.value = true
        assertTrue(store.syncNow())
        assertEquals(0, store.pending())
        val inv = srv.server.state.table("invoices").values.single()
        assertEquals(listOf(rec.no, 20.0), listOf(inv.optString("no"), inv.optDouble("total")))
        // The pharmacy's sale is in its sales book too (Counter sale > Today's sales), with its receipt.
        val sale = srv.server.state.table("sales").values.single()
        assertEquals(listOf(owner, 20.0, inv.optString("id")), listOf(sale.optString("shopId"), sale.optDouble("total"), sale.optString("invoiceId")))
        assertEquals(90.0, srv.server.state.table("shopItems")["i1"]!!.optDouble("qty"), 0.0)
        assertEquals("synced", store.receipt(rec.localId)!!.sync)
        val devices = OfflineDevicesApi.load("pharmacy", owner)
        assertEquals(listOf("D1"), devices.devices.map { it.series })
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
