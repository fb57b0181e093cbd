package com.garreto.blood.pay

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceMonths
import com.garreto.blood.invoice.MoneyServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Paying a request: the payer sends to the business's number and claims it; the business checks and confirms. */
@RunWith(AndroidJUnit4::class)
class PayingARequestTest {
    @get:Rule val money = MoneyServer()

    /** The lab takes bKash and bills the patient 500, all of it still due; answers the lab's uid and the bill's id. */
    private fun billDue(): Pair<String, String> = runBlocking {
        money.signIn("patient@example.com", phone = "01811000000")
        val lab = money.signIn("lab@example.com")
        PayApi.methodsSet("lab", lab, listOf(PayMethod("bkash", "01711000000")))
        val bill = InvoiceApi.labBill(null, listOf(InvLine("CBC", 1.0, "", 500.0, 0.0, 500.0)), "Rahim", "01811000000",
            emptyList(), 0.0, 0.0, "cash")
        lab to bill.id
    }

    @Test
    fun payingARequest() = runBlocking {
        val (lab, billId) = billDue()
        money.signIn("patient@example.com")
        val r = PayApi.dueStart(billId)
        assertEquals(500.0, r.amount, 0.001)
        assertEquals(listOf("bkash"), r.activeMethods.map { it.method })
        assertTrue(PayRules.canClaim(r))
        assertEquals("claimed", PayApi.claim(r.id, "bkash", PayRules.cleanTrx("bkash", "abcde 12345"), "1234").status)

        money.signIn("lab@example.com")
        val (waiting, sum) = PayApi.bizList("lab", lab, InvoiceMonths.current(), "claimed")
        val claimed = waiting.single()
        assertEquals(1, sum.pending)
        assertEquals("ABCDE12345", claimed.claim!!.trxId)
        assertFalse(PayRules.confirmReady(claimed, setOf("trxId", "amount")))
        val receipt = PayApi.confirm(claimed.id, PayRules.CONFIRM_CHECKS.toSet())
        assertEquals(billId, receipt.id)
        assertEquals(0.0, receipt.due, 0.001)
    }

    /** The gateway is a stand-in: a checkout opens, but it stays unpaid until the business confirms the claim. */
    @Test
    fun gatewayCheckoutStaysUnpaid() = runBlocking {
        val (lab, billId) = billDue()
        BizPayApi.set("lab", lab, "bkash", BizPayRules.SANDBOX, BizCreds("key1234", "secret", "user", "pass"))
        money.signIn("patient@example.com")
        val r = PayApi.dueStart(billId)
        val checkout = BizPayApi.checkout(r.id)
        assertTrue(checkout.url.startsWith("https://"))
        val back = BizPayNav.fromUri(Uri.parse("https://pay.example/pay/app/${checkout.checkoutId}?biz=1"))!!
        assertEquals(checkout.checkoutId, back.checkoutId)
        val status = BizPayApi.status(back.checkoutId)
        assertEquals(BizPayRules.Outcome.PENDING, BizPayRules.outcome(status.request, status.result))
        assertTrue(status.test)
    }

    @Test
    fun returnLinksFromOtherHostsAreNoPayment() {
        assertNull(BizPayNav.fromLink("https", "pay.example.evil.com", "/pay/app/abc", "1"))
        assertNull(BizPayNav.fromLink("https", "pay.example", "/pay/app/abc", null))
        assertNull(BizPayNav.fromLink("https", "pay.example", "/pay/app/a/b", "1"))
        assertNull(BizPayNav.fromLink("http", "pay.example", "/pay/app/abc", "1"))
    }

    @Test
    fun claimRules() {
        assertTrue(PayRules.trxOk("bkash", "ABCDE12345"))
        assertFalse(PayRules.trxOk("bkash", "ABC"))
        assertEquals("1234", PayRules.cleanLast4("১২৩৪৫"))
        // A gateway-paid request that was confirmed counts as paid whatever the result says.
        val paid = PayRequest("p", status = "confirmed", paidVia = BizPayRules.VIA_GATEWAY)
        assertEquals(BizPayRules.Outcome.SUCCESS, BizPayRules.outcome(paid, "failure"))
        assertEquals(BizPayRules.Outcome.PENDING, BizPayRules.outcome(null, ""))
    }
}
