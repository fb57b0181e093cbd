package com.garreto.blood.shop.sale

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A pharmacy's sales book lists today's sale with its total, and a deleted sale leaves it. */
@RunWith(AndroidJUnit4::class)
class SalesBookTest {
    @get:Rule val srv = RxServer()

    @Test
    fun todaysSaleListedThenDeleted() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        val shop = srv.shop("pharmacies", "Mirpur Pharmacy")
        srv.server.state.table("pharmacies")[shop]!!.put("ownerUid", uid)
        // A sale as pharmacy's books_sale_add keeps it.
        srv.server.state.table("sales")["s1"] = JSONObject().put("id", "s1").put("shopId", shop).put("source", "counter")
            .put("lines", JSONArray().put(JSONObject().put("name", "Napa").put("qty", 3).put("unitPrice", 2.5)))
            .put("at", System.currentTimeMillis()).put("createdAt", System.currentTimeMillis())

        val (rows, totals) = SalesBook.load("today")
        assertEquals("Napa", rows.single().lines.single().name)
        assertEquals(7.5, rows.single().net, 0.0)
        assertEquals(1 to 7.5, totals)

        SalesBook.delete("s1")
        assertTrue(SalesBook.list("today").isEmpty())
    }
}
