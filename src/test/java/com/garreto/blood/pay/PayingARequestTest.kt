package com.garreto.blood.pay

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.back
import com.garreto.blood.invoice.MoneyServer
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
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
import org.robolectric.annotation.Config

/** Paying a request: the payer sends to the business's number and claims it; the business checks and confirms. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class PayingARequestTest {
    @get:Rule(order = 0) val money = MoneyServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** The pharmacy's bill with a due reaches the patient, who pays it from the receipt; it stays pending until the business confirms. */
    @Test
    fun payingARequest() {
        money.pharmacyBillWithDue()
        val bill = { money.server.state.table("invoices").values.single() }
        assertEquals(400.0, bill().optDouble("due"), 0.001)

        // The patient opens the receipt from the bell, sends to the pharmacy's number and claims it with the TrxID.
        compose.startSignedIn(money, "patient@example.com").use {
            compose.tap("Notifications")
            compose.tap("A receipt from")
            compose.tap("Pay the due")
            compose.waitFor("01711000000")
            compose.type("Transaction ID", "abcde 12345")
            compose.type("Last 4 digits", "1234")
            compose.tap("I've sent")
            compose.waitFor("TrxID ABCDE12345")
            compose.waitFor("Being checked")
            // The sheet and the receipt close with the back key.
            compose.back()
            compose.back()
        }
        assertEquals(400.0, bill().optDouble("due"), 0.001)

        // The owner's bell tells of the payment and opens the pharmacy's payments, where it is checked and confirmed.
        compose.startSignedIn(money, "shop@example.com").use {
            compose.tap("Notifications")
            compose.tap("A payment was sent")
            compose.waitFor("TrxID: ABCDE12345")
            compose.tap("Received")
            for (check in listOf("TrxID matches", "Amount matches", "Last 4 digits match")) compose.tap(check)
            compose.tap("Yes, received")
            // The receipt opens, and the list of payments to check is fetched again.
            compose.waitFor(bill().optString("no"))
            compose.waitFor("No payments here")
        }
        assertEquals(0.0, bill().optDouble("due"), 0.001)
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
