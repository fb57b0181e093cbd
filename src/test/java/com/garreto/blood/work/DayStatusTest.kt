package com.garreto.blood.work

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.work.settings.DayRangesApi
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Day status, closures and notices: a pause shows on My Work, days off open again, a chamber day
 *  with bookings asks first, a notice reaches the booked patients, delivery turns on. */
@RunWith(RobolectricTestRunner::class)
class DayStatusTest {
    @get:Rule val work = WorkServer()

    @Test fun dayStatus() = runBlocking {
        val owner = work.signIn("owner@example.com")
        val shop = work.shop("pharmacies", owner, "Green Pharmacy")
        val unit = WorkStatusApi.today()!!.items.single { it.id == shop }.units.single()
        val until = System.currentTimeMillis() + 3_600_000L
        WorkRepository.setStatus(unit, "paused", until)
        assertEquals("paused", WorkStatusApi.today()!!.items.single { it.id == shop }.units.single().status)

        val today = DayRangesApi.list("pharmacy", shop, false).today
        DayRangesApi.set("pharmacy", shop, false, null, today, today + 86_400_000L, "Eid", false, "", "")
        assertEquals(1, DayRangesApi.list("pharmacy", shop, false).items.size)
        DayRangesApi.remove("pharmacy", shop, false, null)
        assertTrue(DayRangesApi.list("pharmacy", shop, false).items.isEmpty())

        ProviderSwitches.pharmacyDelivery(true)
        assertEquals(true, work.server.state.table("pharmacies")[shop]!!.optBoolean("delivery"))
    }

    @Test fun chamberDayWithBookingsAsksFirst() = runBlocking {
        val doctor = work.signIn("doctor@example.com")
        val day = Math.floorDiv(System.currentTimeMillis() + 21_600_000L, 86_400_000L) * 86_400_000L
        work.server.state.table("appointments")["a1"] = JSONObject().put("providerUid", doctor).put("chamberIndex", 0)
            .put("chamberKey", "k0").put("date", day).put("status", "confirmed").put("patientUid", "p1")
        // A visit already seen today is no live booking.
        work.server.state.table("appointments")["a2"] = JSONObject(work.server.state.table("appointments")["a1"].toString()).put("status", "completed")
        val chamber = WorkUnit("chamber", "chamber:me:0", "Chamber", "open", chamberIndex = 0, chamberKey = "k0")
        try {
            WorkStatusApi.set(chamber, "closed", null)
            fail("a day with bookings closes only when asked")
        } catch (e: ServerError) {
            assertEquals("day_has_bookings", e.code)
        }
        assertEquals(1, ChamberNoticeApi.send(chamber, ChamberNoticeApi.LATE30).first)
        WorkStatusApi.set(chamber, "closed", null, cancelBookings = true)
        assertEquals("cancelled", work.server.state.table("appointments")["a1"]!!.optString("status"))
    }
}
