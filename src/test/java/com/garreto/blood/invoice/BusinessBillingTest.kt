package com.garreto.blood.invoice

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosLine
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Business billing: from My Work, a pharmacy's receipt with a due is collected and voided; a lab bill, a chamber fee
 *  and an ambulance trip's receipt, paid, returned, reported and voided. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class BusinessBillingTest {
    @get:Rule(order = 0) val money = MoneyServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private fun line(name: String, qty: Double, price: Double) = InvLine(name, qty, "", price, 0.0, qty * price)

    @Test
    fun businessBilling() {
        val shop = money.approvedPharmacy("shop@example.com")
        // A counter sale of 400 billed to Karim, who paid 100.
        runBlocking { CounterSale.sell(CounterSale.body(listOf(PosLine(null, "Bandage", "1", "400")), "pct", "", true, "Karim", given = "100")) }
        val bill = { money.server.state.table("invoices").values.single { it.optString("bizId") == shop } }
        assertEquals(300.0, bill().optDouble("due"), 0.001)
        compose.openMyPharmacy(money, "shop@example.com").use {
            compose.tap("Receipts")
            compose.tap("Due")
            compose.tap("Due ৳300")
            compose.tap("Collect due")
            compose.tap("Collect")
            // The collect dialog closes and the receipt drops its Collect once the app has the answer.
            compose.waitUntil(20_000) { bill().optDouble("due") == 0.0 && !compose.has("Collect due") }
            compose.tap("Void")
            compose.type("Why?", "billed twice")
            compose.tap("Void")
            compose.waitUntil(20_000) { bill().optString("status") == "void" }
            // The receipt's mark (not the dialog's field, which holds the same words) once the app has the answer.
            compose.waitFor("VOID · billed twice")
        }
    }

    @Test
    fun billsOfATripAFeeAndALab() = runBlocking {
        val patient = money.signIn("patient@example.com", phone = "01811000000")
        val driver = money.signIn("driver@example.com")
        money.server.state.table("ambreqs")["r1"] = JSONObject().put("id", "r1").put("status", "arrived")
            .put("uid", patient).put("ambulanceId", driver)
        val trip = InvoiceApi.ambFinish("r1", 1200.0, listOf(InvFee("oxygen", 300.0)), "cash")
        assertEquals(1500.0, trip.invoice!!.total, 0.001)
        assertEquals(0.0, trip.invoice!!.due, 0.001)

        money.signIn("doctor@example.com")
        val fee = InvoiceApi.chamberFee(null, "walkin-1", "new", 700.0, "bkash", "TRX1")
        assertEquals(700.0, fee.paid, 0.001)

        // A lab bill with 200 of 1000 paid: the rest is collected, one of two tests comes back, then it is voided.
        money.signIn("lab@example.com")
        var bill = InvoiceApi.labBill(null, listOf(line("CBC", 1.0, 400.0), line("Lipid", 1.0, 600.0)), "Rahim", "01811000000",
            emptyList(), 0.0, 200.0, "cash")
        assertEquals(800.0, bill.due, 0.001)
        bill = InvoiceApi.pay(bill.id, 300.0, "cash")
        assertEquals(500.0, bill.due, 0.001)
        val (offDue, cash) = bill.returnSplit(mapOf(1 to 1.0))
        assertEquals(500.0, offDue, 0.001)
        assertEquals(100.0, cash, 0.001)
        bill = InvoiceApi.returnLines(bill.id, mapOf(1 to 1.0), "wrong test")
        assertEquals(0.0, bill.due, 0.001)
        assertEquals(1.0, bill.returnedQty()[1]!!, 0.001)

        money.signIn("patient@example.com")
        InvoiceApi.reportOvercharge(bill, 1200.0, "they took more")
        assertEquals(1, money.server.state.table("invoiceReports").size)

        money.signIn("lab@example.com")
        bill = InvoiceApi.void(bill.id, "mistake", "billed twice", refund = bill.paid - bill.refunded)
        assertTrue(bill.isVoid)
    }

    @Test
    fun extrasAndTheAgreedFare() {
        assertTrue(badExtra("other", "600"))
        assertTrue(badExtra("oxygen", "0"))
        assertTrue(!badExtra("oxygen", "600"))
        // "other" charges are left out when the receipt is held against the agreed fare.
        assertTrue(!ambOverAgreed(1000.0, listOf(InvFee("other", 400.0)), 1000))
        assertTrue(ambOverAgreed(1000.0, listOf(InvFee("oxygen", 400.0)), 1000))
    }
}
