package com.garreto.blood.work

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.work.settings.DayRangesApi
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor

/** Day status, closures and notices: a pause shows on My Work, days off open again, a chamber day
 *  with bookings asks first, a notice reaches the booked patients, delivery turns on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class DayStatusTest {
    @get:Rule(order = 0) val work = WorkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** My Work reads the pharmacy closed outside its hours and open within them; from its settings: a break for an hour shows as such, days off are added with their missing-days
     *  message first, and removed again. */
    @Test fun dayStatus() {
        val shop = work.shop("pharmacies", work.signIn("owner@example.com"), "Green Pharmacy")
        // Its hours start in an hour (Dhaka's time); later they have begun.
        val minute = Math.floorMod(System.currentTimeMillis() + 21_600_000L, 86_400_000L) / 60_000
        fun hours(from: Long) = listOf(from, from + 120).map { "%02d:%02d".format(Math.floorMod(it, 1440L) / 60, Math.floorMod(it, 60L)) }
        val row = work.server.state.table("pharmacies").getValue(shop)
        hours(minute + 60).let { (at, to) -> row.put("openAt", at).put("closeAt", to) }
        compose.startSignedIn(work, "owner@example.com").use {
            compose.tap("My Work")
            compose.waitFor("Closed")
            hours(minute - 60).let { (at, to) -> synchronized(work.server.state) { row.put("openAt", at).put("closeAt", to) } }
            compose.tap("Green Pharmacy")
            compose.tap("Refresh")
            compose.waitFor("Open — until")
            compose.tapBusinessSettings()
            compose.tap("Hours")
            compose.tap("Pause")
            compose.tap("1 hour")
            compose.waitFor("On a break")
            compose.tap("Settings")
            compose.tap("Days off")
            compose.tap("Add days off")
            compose.tap("Save")
            compose.waitFor("Pick the first and the last day")
            compose.tap("First day")
            compose.tap("OK")
            compose.tap("Last day")
            compose.tap("OK")
            compose.type("Note", "Eid")
            compose.tap("Save")
            // The saved days take the list's empty line's place (the dialog's note shows "Eid" already).
            compose.waitUntil(20_000) { !compose.has("No days off ahead") && compose.has("Eid") }
        }
        runBlocking { assertEquals(1, DayRangesApi.list("pharmacy", shop, false).items.size) }
        // A Thursday at 20:00 in Dhaka, past its 09:00 opening, with Friday its weekly day off: it does not open tomorrow.
        assertEquals("Closed", StateWhys.shop(null, null, null, false, null, 0L, 0L, listOf(5), false, "09:00", "17:00", 50_400_000L)?.text)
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
