package com.garreto.blood.invoice

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.has
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosLine
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From My Work, a pharmacy's day end sums the day's receipts, and a drawer is counted against the book. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DayEndAndCashCountTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun dayEndAndCashCount() {
        val shop = srv.approvedPharmacy("shop@example.com")
        // Two counter sales paid in cash at the counter (400 and 100), each billed as a receipt.
        runBlocking {
            listOf(400.0, 100.0).forEach { price ->
                val line = PosLine(null, "Bandage", "1", "$price")
                CounterSale.sell(CounterSale.body(listOf(line), "pct", "", true, "Karim"))
            }
            // The 100 Bandage comes back the same day and its cash is handed back.
            InvoiceApi.returnLines(srv.server.state.table("invoices").values.first { it.optDouble("total") == 100.0 }.getString("id"), mapOf(0 to 1.0), "")
        }
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Receipts")
            compose.tap("End of day")
            compose.waitFor("2 receipt(s)")
            assertTrue(compose.has("৳500"))
            // An empty count says what is missing; 390 counted is 10 short of the book (500 in, 100 handed back).
            compose.tap("Count the cash")
            compose.tap("Save")
            compose.waitFor("Write the cash you counted")
            compose.type("Counted in the drawer", "390")
            compose.tap("Save")
            // The form shows the saved count once the app has the server's answer.
            compose.waitFor("· counted")
        }
        val count = runBlocking { CashCountApi.list("pharmacy", shop, DayEndApi.dayKey(0)) }.single()
        assertEquals(-10.0, count.diff, 0.001)
        assertEquals(CashMath.Diff.SHORT, CashMath.kind(count.diff))
    }

    @Test
    fun cashDifferencesAreExact() {
        // Plain doubles would give -199.60000000000002.
        assertEquals(-199.6, CashMath.diff(400.3, 500.1, 99.8), 0.0)
        assertEquals(CashMath.Diff.SHORT, CashMath.kind(-0.01))
        assertEquals(CashMath.Diff.MATCH, CashMath.kind(0.004))
    }
}
