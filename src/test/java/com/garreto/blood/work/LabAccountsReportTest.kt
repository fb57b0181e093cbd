/*
 * One Robolectric Compose test checks a lab's accounts report. It makes a lab bill through
 * InvoiceApi, opens Accounts as the lab owner, looks for the billed, paid and due amounts, then
 * taps Download and waits for a chooser intent. After the app closes, it reads the file the
 * download left in the cache and loads the report once more for a period that ends before the
 * bill.
 */
package com.garreto.blood.work

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.core.isBangla
import com.garreto.blood.has
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import com.garreto.blood.work.report.ReportApi
import com.garreto.blood.work.report.ReportPeriod
import com.garreto.blood.work.report.ReportViews
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A lab's accounts report on My Work: the period's receipts and money, and its receipts downloaded as CSV. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class LabAccountsReportTest {
    @get:Rule(order = 0) val work = WorkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test fun accountsReportShowsThePeriodsMoney() {
        val lab = work.shop("labs", work.signIn("lab@example.com"), "City Lab")
        // One CBC line of 800 with 500 paid in cash, so the page should show 800, 500 and 800 −
        // 500 = 300 due.
        val bill = runBlocking { InvoiceApi.labBill(null, listOf(InvLine("CBC", 1.0, "", 800.0, 0.0, 800.0)), "Rahim", "", emptyList(), 0.0, 500.0, "cash") }
        // Formats amounts with the app's own InvoiceText.money in the language isBangla reports,
        // so the text checks match what the page draws.
        fun money(v: Double) = InvoiceText.money(v, isBangla())
        compose.startSignedIn(work, "lab@example.com").use {
            compose.tap("My Work")
            compose.tap("City Lab")
            compose.tap("Accounts")
            compose.waitFor("Receipts total")
            assertTrue(compose.has(money(800.0)) && compose.has(money(500.0)) && compose.has(money(300.0)))
            compose.tap("Download")
            // The CSV goes to the share sheet.
            val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
            // Drains the activities the shadow application has recorded, since generateSequence
            // stops at the first null, until one is a chooser. It polls for up to 20 seconds.
            compose.waitUntil(20_000) { generateSequence { app.nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER } }
        }
        // single() fails if cacheDir/rx holds no file or more than one.
        val csv = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "rx").listFiles()!!.single().readText()
        // Line index 1 is the first row after the header; it must start with the bill's number.
        // Some line must also hold the name with its 800 total, 500 paid and 300 due.
        assertTrue(csv, csv.lines()[1].startsWith("${bill.no},") && "Rahim,800.0,500.0,300.0" in csv)
        // A period before the bill counts none of it.
        val day = 86_400_000L
        // A custom period from nine days ago to two days ago, ending before the bill was made.
        val before = ReportPeriod("custom", System.currentTimeMillis() - 9 * day, System.currentTimeMillis() - 2 * day)
        work.signIn("lab@example.com")
        // Signs in again for the direct API call; the first receipts entry for that period must
        // read 0.
        assertEquals("0", runBlocking { ReportViews.receipts(ReportApi.load("lab_accounts", JSONObject().put("shopId", lab), before)) }.first().value)
    }
}
