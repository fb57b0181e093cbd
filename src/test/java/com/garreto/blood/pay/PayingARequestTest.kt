package com.garreto.blood.pay

import android.content.Intent
import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceMonths
import com.garreto.blood.invoice.MoneyServer
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Paying a request: the payer opens the gateway checkout or sends to the business's number and claims it; the business checks and confirms. */
@RunWith(AndroidJUnit4::class)
class PayingARequestTest {
    @get:Rule val money = MoneyServer()

    /** The gateway checkout is a stand-in: it comes back through the return link and stays pending until the business confirms the claim. */
    @Test
    fun payingARequest() = runBlocking {
        money.signIn("patient@example.com", phone = "01811000000")
        val lab = money.signIn("lab@example.com")
        PayApi.methodsSet("lab", lab, listOf(PayMethod("bkash", "01711000000")))
        BizPayApi.set("lab", lab, "bkash", BizPayRules.SANDBOX, BizCreds("key1234", "secret", "user", "pass"))
        val billId = InvoiceApi.labBill(null, listOf(InvLine("CBC", 1.0, "", 500.0, 0.0, 500.0)), "Rahim", "01811000000",
            emptyList(), 0.0, 0.0, "cash").id

        money.signIn("patient@example.com")
        val r = PayApi.dueStart(billId)
        assertEquals(500.0, r.amount, 0.001)
        assertEquals(listOf("bkash"), r.activeMethods.map { it.method })
        val checkout = BizPayApi.checkout(r.id)
        assertTrue(checkout.url.startsWith("https://"))
        // The gateway's return link comes in at PayReturnActivity, which hands it on to MainActivity.
        val link = Uri.parse("https://pay.example/pay/app/${checkout.checkoutId}?biz=1")
        val door = Robolectric.buildActivity(PayReturnActivity::class.java, Intent(Intent.ACTION_VIEW, link)).create().get()
        assertTrue(door.isFinishing)
        val back = BizPayNav.fromUri(shadowOf(door).nextStartedActivity.data)!!
        assertEquals(checkout.checkoutId, back.checkoutId)
        suspend fun outcome() = BizPayApi.status(back.checkoutId).let { BizPayRules.outcome(it.request, it.result) }
        assertEquals(BizPayRules.Outcome.PENDING, outcome())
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

        money.signIn("patient@example.com")
        assertEquals(BizPayRules.Outcome.SUCCESS, outcome())
    }

    /** The patient pays the doctor's fee for reading a lab report; the review is paid only once the doctor confirms. */
    @Test
    fun payingAReviewFee() = runBlocking {
        val patient = money.signIn("patient@example.com")
        val doctor = money.signIn("doctor@example.com")
        PayApi.methodsSet("chamber", doctor, listOf(PayMethod("bkash", "01711000000")))
        // A patient's reported lab order and its review at the doctor's fee, as lab_report leaves them.
        money.server.state.table("rxlaborders")["o1"] = JSONObject().put("id", "o1").put("patientUid", patient)
        money.server.state.table("rxreviews")["v1"] = JSONObject().put("id", "v1").put("labOrderId", "o1").put("doctorUid", doctor)
            .put("doctorName", "Dr Doctor").put("status", "unpaid").put("fee", "300")

        money.signIn("patient@example.com")
        val r = PayApi.reviewStart("o1")
        assertEquals(300.0 to PayRules.REPORT_REVIEW, r.amount to r.purpose)
        assertEquals(r.id, PayApi.reviewStart("o1").id)
        PayApi.claim(r.id, "bkash", "ABCDE12345", "1234")

        money.signIn("doctor@example.com")
        assertEquals("claimed", RxNet.reviews().single().status)
        PayApi.confirm(r.id, PayRules.CONFIRM_CHECKS.toSet())
        assertEquals("paid", RxNet.reviews().single().status)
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
