package com.garreto.blood.pay

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasTestTag
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.back
import com.garreto.blood.core.net.ServerError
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

    /** The owner refunds part of a confirmed payment and shares the month's CSV from the payments screen; the patient
     *  acknowledges the refund from the bell. The gateway and the freeze stay rules of the server.
     *  320dp wide: wider, Robolectric measures a dialog that holds a text field for ever (robolectric/robolectric#8460). */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun gatewayRefundsCsvAndFreeze() {
        val shop = money.pharmacyBillWithDue()
        val bill = money.server.state.table("invoices").values.single().optString("id")
        val r = runBlocking {
            money.signIn("patient@example.com")
            PayApi.dueStart(bill).also { PayApi.claim(it.id, "bkash", "ABCDE12345", "1234") }
        }
        runBlocking {
            money.signIn("shop@example.com")
            PayApi.confirm(r.id, PayRules.CONFIRM_CHECKS.toSet())
        }

        // The owner refunds 150 of the 400 and shares the month as CSV.
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        var chooser: Intent? = null
        compose.openMyPharmacy(money, "shop@example.com").use {
            compose.tapBusinessSettings()
            compose.tap("Payments")
            compose.tap("See payments")
            compose.tap("All")
            // The payment's Refund comes once the month's list has loaded (the status chips say "Refund sent" before).
            compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("pay_refund")).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("Refund")
            compose.type("Amount to refund", "150")
            compose.tap("Refund")
            // The payment's line (not the status chip of the same words) tells of the refund once the server took it.
            compose.waitFor("Receipt due · Refund sent")
            compose.tap("Share the month as CSV")
            // The phone's chooser opens once the export is back (a permission asked at the start may come before it).
            compose.waitUntil(20_000) {
                chooser = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
                chooser != null
            }
            // The owner leaves the payments screen (left open, it would stand over the next start's home).
            compose.back()
        }
        @Suppress("DEPRECATION")
        val stream = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.garreto.blood.files", stream.authority)
        assertTrue(app.contentResolver.openInputStream(stream)!!.bufferedReader().readText().contains("ABCDE12345"))

        // The patient's bell tells of the money sent back; the patient says it came.
        compose.startSignedIn(money, "patient@example.com").use {
            compose.tap("Notifications")
            compose.tap("Money was sent back")
            compose.tap("I got it")
            compose.waitFor("150 came back")
            compose.back()
        }
        assertEquals("confirmed", money.server.state.table("payRequests").getValue(r.id).optString("status"))

        runBlocking {
            money.signIn("shop@example.com")
            val view = BizPayApi.set("pharmacy", shop, "bkash", BizPayRules.SANDBOX, BizCreds("appkey9876", "secret", "user", "pass"))
            assertEquals("9876", view.gateway!!.appKeyLast4)
            assertTrue(BizPayApi.selfTest("pharmacy", shop).test)
            assertEquals(BizPayRules.OFF, BizPayApi.toggle("pharmacy", shop, false).gateway!!.status)
            assertNull(BizPayApi.remove("pharmacy", shop).gateway)
            // Freezing stops every change to the numbers.
            assertTrue(PayApi.freeze("pharmacy", shop).frozen)
            try {
                PayApi.methodsSet("pharmacy", shop, listOf(PayMethod("bkash", "01711000001")))
                fail("a frozen number changed")
            } catch (e: ServerError) {
                assertEquals("pay_frozen", e.code)
            }
        }
    }

    @Test
    fun refundAmounts() {
        // A full refund sends no amount; a part sends what is left.
        assertNull(BizPayRules.refundArg(500.0, 500.0))
        assertEquals(200.0, BizPayRules.refundArg(200.0, 500.0)!!, 0.0)
        assertNull(BizPayRules.refundArg(0.0, 500.0))
        // An amount that cannot be read is refused, not sent as the full refund.
        assertTrue(!PayRules.refundAmountOk("৳", 500.0))
        assertEquals("5000", BizPayRules.amountInput(5000.0, bn = false))
    }
}
