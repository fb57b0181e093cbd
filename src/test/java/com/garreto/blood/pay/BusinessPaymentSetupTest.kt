package com.garreto.blood.pay

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasTestTag
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceMonths
import com.garreto.blood.invoice.MoneyServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Business payment setup (from My Work), the gateway, refunds and the CSV export shared through the FileProvider. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BusinessPaymentSetupTest {
    @get:Rule(order = 0) val money = MoneyServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun businessPaymentSetup() {
        val shop = money.approvedPharmacy("shop@example.com")
        // The owner gives the numbers patients pay to: Settings > Payments > See payments > Settings; a short number is refused.
        compose.openMyPharmacy(money, "shop@example.com").use {
            compose.tapBusinessSettings()
            compose.tap("Payments")
            compose.tap("See payments")
            compose.tap("Settings")
            // The numbers' switches come once the settings have loaded (a tap before goes to nothing that stays).
            compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("pay_method_on_nagad")).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("Nagad")
            compose.type("Nagad", "0191")
            compose.waitFor("Enter a valid number")
            compose.type("Nagad", "01911000000")
            compose.tap("merchant")
            compose.tap("Rocket")
            compose.type("Rocket", "01611000000")
            compose.tap("Save numbers")
            compose.waitFor("Saved")
        }
        val saved = runBlocking { PayApi.methodsGet("pharmacy", shop) }
        assertEquals(listOf("nagad 01911000000 merchant", "rocket 01611000000 personal"),
            saved.methods.map { "${it.method} ${it.number} ${it.type}" }.sorted())
        assertEquals(2, saved.changes.size)
    }

    @Test
    fun gatewayRefundsCsvAndFreeze() = runBlocking {
        money.signIn("patient@example.com", phone = "01811000000")
        val lab = money.signIn("lab@example.com")
        PayApi.methodsSet("lab", lab, listOf(PayMethod("bkash", "01711000000")))
        var view = BizPayApi.set("lab", lab, "bkash", BizPayRules.SANDBOX, BizCreds("appkey9876", "secret", "user", "pass"))
        assertEquals("9876", view.gateway!!.appKeyLast4)
        assertTrue(BizPayRules.canSelfTest(view))
        assertTrue(BizPayApi.selfTest("lab", lab).test)
        view = BizPayApi.toggle("lab", lab, false)
        assertEquals(BizPayRules.OFF, view.gateway!!.status)
        assertNull(BizPayApi.remove("lab", lab).gateway)

        // A paid and confirmed bill is refunded in part; the payer acknowledges it.
        val bill = InvoiceApi.labBill(null, listOf(InvLine("CBC", 1.0, "", 500.0, 0.0, 500.0)), "Rahim", "01811000000",
            emptyList(), 0.0, 0.0, "cash")
        money.signIn("patient@example.com")
        val r = PayApi.dueStart(bill.id)
        PayApi.claim(r.id, "bkash", "ABCDE12345", "1234")
        money.signIn("lab@example.com")
        PayApi.confirm(r.id, PayRules.CONFIRM_CHECKS.toSet())
        val month = InvoiceMonths.current()
        val confirmed = PayApi.bizList("lab", lab, month).first.single()
        assertTrue(PayRules.canRefund(confirmed))
        assertEquals("refund_claimed", BizPayApi.refund(r.id, BizPayRules.refundArg(200.0, confirmed.amount)).status)
        money.signIn("patient@example.com")
        assertTrue(PayRules.canAckRefund(PayApi.get(r.id)))
        assertEquals("confirmed", PayApi.refundAck(r.id, "yes").status)

        // The month's CSV is shared through the FileProvider.
        money.signIn("lab@example.com")
        val csv = PayApi.exportCsv("lab", lab, month)
        assertTrue(csv.contains("ABCDE12345"))
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        PayBiz.shareCsv(app, "lab", month, csv)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.garreto.blood.files", stream.authority)
        assertEquals(csv, app.contentResolver.openInputStream(stream)!!.bufferedReader().readText())

        // Freezing stops every change to the numbers.
        assertTrue(PayApi.freeze("lab", lab).frozen)
        try {
            PayApi.methodsSet("lab", lab, listOf(PayMethod("bkash", "01711000001")))
            fail("a frozen number changed")
        } catch (e: ServerError) {
            assertEquals("pay_frozen", e.code)
        }
    }

    @Test
    fun refundAmounts() {
        // A full refund sends no amount; a part sends what is left.
        assertNull(BizPayRules.refundArg(500.0, 500.0))
        assertEquals(200.0, BizPayRules.refundArg(200.0, 500.0)!!, 0.0)
        assertNull(BizPayRules.refundArg(0.0, 500.0))
        assertEquals("5000", BizPayRules.amountInput(5000.0, bn = false))
    }
}
