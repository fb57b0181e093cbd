/*
 * Two Robolectric tests check business reports against the WorkServer stub. The rules run in
 * order: server, then ComposeHostListed, then a plain compose rule that hosts HomeCallLog
 * directly. pharmacyCounts seeds two sent orders, accepts one, then reads tiles, a per-day series
 * and rows from one report load. homeCareCallersAndServedLog lists a nurse for home visits, seeds
 * callers, has a patient call twice and rate once, then checks the paged caller log and the served
 * reviews.
 */
package com.garreto.blood.work

import com.garreto.blood.ComposeHostListed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.HomeVisitSettings
import com.garreto.blood.pharmacy.PharmacyCountsView
import com.garreto.blood.rx.RxNet
import com.garreto.blood.work.info.ReviewsApi
import com.garreto.blood.work.report.HomeCallLog
import com.garreto.blood.work.report.HomeLogText
import com.garreto.blood.work.report.ReportApi
import com.garreto.blood.work.report.ReportPeriod
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The business reports of My Work: a pharmacy's counts, home care's call log. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ReportsTest {
    @get:Rule(order = 0) val work = WorkServer()

    @get:Rule(order = 1) val activityListed = ComposeHostListed()

    @get:Rule(order = 2) val compose = createComposeRule()

    @Test fun pharmacyCounts() = runBlocking {
        val shop = work.shop("pharmacies", work.signIn("owner@example.com"), "Green Pharmacy")
        for ((id, mode) in listOf("o1" to "shop", "o2" to "online")) {
            work.server.state.table("rxorders")[id] = JSONObject().put("id", id).put("pharmacyId", shop).put("mode", mode)
                .put("status", "sent").put("createdAt", System.currentTimeMillis())
        }
        // Accepting the shop order leaves the online one still sent; the tiles below expect 1
        // online, 1 shop and 1 soon.
        RxNet.orderUpdate("o1", "accepted")

        val d = ReportApi.load("pharmacy_counts", JSONObject().put("shopId", shop), ReportPeriod())
        // Keys the tiles by tag so each count is looked up by name.
        val tiles = PharmacyCountsView.tiles(d).associate { it.tag to it.value }
        assertEquals("1", tiles["online"])
        assertEquals("1", tiles["shop"])
        assertEquals("1", tiles["soon"])
        // Both orders were created just now, so the last entry of the per-day series holds both,
        // 2.
        assertEquals(2, PharmacyCountsView.perDay(d).last())
        // The fifth row of the shop orders' breakdown must read 1.
        assertEquals("1", PharmacyCountsView.rows(d.getJSONObject("orders").getJSONObject("shop"), false)[4].second)
    }

    @Test fun homeCareCallersAndServedLog() {
        val worker = work.signIn("nurse@example.com")
        runBlocking {
            Appointments.save(true, false, emptyList(), emptyList(),
                HomeVisitSettings(enabled = true, upazilaIds = listOf(1), services = listOf("checkup"), fee = "500", phone = "01711000000"))
        }
        // Twenty earlier callers fill the first page of the log.
        for (i in 1..20) work.server.state.table("homeCalls")["u$i|$worker"] = JSONObject().put("uid", "u$i").put("proUid", worker)
            .put("at", System.currentTimeMillis() - i * 3_600_000L)
        work.signIn("patient@example.com")
        runBlocking {
            // Two calls from the same patient; the log below expects one row with the two-times
            // text, not two rows.
            HomeCare.contact(worker)
            HomeCare.contact(worker)
            HomeCare.rate(worker, 4, "Kind and on time", 600)
        }

        work.signIn("nurse@example.com")
        compose.setContent { HomeCallLog("callers") }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("home_caller").fetchSemanticsNodes().size == 20 }
        assertEquals(1, compose.onAllNodesWithText(HomeLogText.times(2)).fetchSemanticsNodes().size)
        // Loading more must bring the total to 21 rows: the 20 seeded callers plus the patient.
        compose.onNodeWithTag("home_callers_more").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("home_caller").fetchSemanticsNodes().size == 21 }

        // The nurse's served reviews list only the patient's rating and comment; the 600 passed to
        // rate is not checked.
        val served = runBlocking { ReviewsApi.load(ReviewsApi.HOME, null, 0) }
        assertEquals(listOf(4 to "Kind and on time"), served.items.map { it.rating to it.comment })
    }
}
