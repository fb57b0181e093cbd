package com.garreto.blood.doctor.packages

import com.garreto.blood.doctor.ChamberTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The package maths the give sheet and the next-session form rest on. */
class PkgLogicTest {
    @Test
    fun deskPaymentsTakeNoMoreThanTheDue() {
        assertNull(PkgLogic.deskPayments("3000", 2500.0, "cash"))
        assertEquals(0, PkgLogic.deskPayments("0", 2500.0, "cash")!!.length())
        // The full due goes without an amount; Rocket goes as "other".
        val full = PkgLogic.deskPayments("2500", 2500.0, "rocket")!!.getJSONObject(0)
        assertEquals("other", full.getString("method"))
        assertEquals(false, full.has("amount"))
        assertEquals(1000.0, PkgLogic.deskPayments("1000", 2500.0, "bkash")!!.getJSONObject(0).getDouble("amount"), 0.0)
        assertEquals(1500.0, PkgLogic.dueAfter("1000", 2500.0)!!, 0.0)
    }

    @Test
    fun timeOptionsFollowTheSlotsOfTheDay() {
        val sunday = PkgLogic.dayMs("2026-01-04")!!
        val slots = listOf(ChamberTime(listOf(0), "17:00", "18:30"), ChamberTime(listOf(1), "09:00", "10:00"))
        assertEquals(listOf("17:00", "17:30", "18:00"), PkgLogic.timeOptions(slots, sunday, 0L, "00:00"))
        // On the anchor day, times already passed are dropped.
        assertEquals(listOf("18:00"), PkgLogic.timeOptions(slots, sunday, sunday, "17:30"))
        assertEquals(emptyList<String>(), PkgLogic.timeOptions(slots, sunday + 2 * 86_400_000L, 0L, "00:00"))
    }

    @Test
    fun segmentsClampToTheSessions() {
        assertEquals(listOf(Seg.DONE, Seg.DONE, Seg.BOOKED, Seg.FREE), PkgLogic.segments(4, 2, 1))
        assertEquals(List(5) { Seg.DONE }, PkgLogic.segments(5, 7, 2))
    }
}
