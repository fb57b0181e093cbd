package com.garreto.blood.invoice

import android.content.Intent
import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.verifyCode
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import org.robolectric.annotation.Config
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Patient receipts: the lab's bill reaches the patient, who opens it from the app's notifications and checks it (the PDF is drawn by the platform's native PdfDocument, which the host lacks). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class PatientReceiptsTest {
    @get:Rule(order = 0) val money = MoneyServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun patientReceipts() {
        money.signIn("patient@example.com", phone = "01811000000")
        money.signIn("lab@example.com")
        val bill = runBlocking {
            InvoiceApi.labBill(null, listOf(InvLine("CBC", 1.0, "", 400.0, 0.0, 400.0)), "Rahim", "01811000000",
                listOf(InvFee("Home collection", 100.0)), 0.0, null, "cash")
        }
        assertEquals(500.0, bill.total, 0.001)

        // The patient is told of the receipt and opens it from the bell.
        compose.startSignedIn(money, "patient@example.com").use {
            compose.tap("Notifications")
            compose.tap("A receipt from")
            compose.waitFor(bill.no)
            compose.waitFor("Home collection")
        }
        val opened = runBlocking { InvoiceApi.mine().items.single().let { InvoiceApi.get(it.id) } }
        assertEquals(listOf(bill.id, 0.0), listOf(opened.id, opened.due))

        // The receipt's link and its QR both lead back to the code, and the check finds the bill.
        val code = verifyCode(Intent(Intent.ACTION_VIEW, Uri.parse(opened.link)))
        assertEquals(opened.verifyCode, code)
        assertEquals(code, InvoiceText.codeOf(opened.link))
        val check = runBlocking { InvoiceApi.verify(code!!) }
        assertEquals(bill.no, check.no)
        assertEquals(500.0, check.total, 0.001)
    }

    @Test
    fun receiptLinksOnOtherHostsGiveNoCode() {
        assertNull(InvoiceText.codeFromLink("https", "receipts.example.evil.com", "/v/ABCDEFGH12", "api.service.example"))
        assertNull(InvoiceText.codeFromLink("http", "receipts.example", "/v/ABCDEFGH12", "api.service.example"))
        assertNull(InvoiceText.codeFromLink("https", "receipts.example", "/v/AB", "api.service.example"))
        assertEquals("ABCDEFGH12", InvoiceText.codeFromLink("https", "api.service.example", "/v/ABCDEFGH12/", "api.service.example"))
        assertTrue(InvoiceText.codeOf("not a receipt") == null)
    }
}
