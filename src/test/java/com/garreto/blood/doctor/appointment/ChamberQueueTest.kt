package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.Rules
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.rx.RxApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The serial queue of a chamber: walk-ins, start and next, a late notice. */
@RunWith(AndroidJUnit4::class)
class ChamberQueueTest {
    @get:Rule val appt = ApptServer()

    /** A patient books [doctor]'s chamber for today and the doctor confirms; answers the booking id. */
    private suspend fun confirmedToday(doctor: String): String {
        appt.signIn("patient@example.com")
        val p = appt.find(doctor)
        bookAppointment(mutableStateOf(false), p, p.chambers[0], Rules.todayUtcMidnight(), 0, mutableStateOf("Pain"),
            mutableStateOf(""), false, mutableStateOf(null)) {}
        val booking = Appointments.list().single().id
        appt.signIn("doctor@example.com")
        Appointments.update(booking, "confirm")
        return booking
    }

    @Test
    fun runTheSerialQueue() = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        val booking = confirmedToday(doctor)
        assertEquals(2, QueueApi.walkinAdd(null, "Popular Chamber", "Walk In", ""))
        var c = QueueApi.day(null).chambers.single()
        assertEquals(2, todayWaiting(listOf(c)))
        val bill = InvoiceApi.chamberFee(null, c.rows.first { it.walkin }.id, "new", 500.0, "cash")
        assertEquals(bill.id, QueueApi.day(null).chambers.single().rows.first { it.walkin }.feeInvoiceId)
        assertFalse(QueueApi.control(null, c, "start"))
        c = QueueApi.day(null).chambers.single()
        assertEquals(1, c.queue.current)
        assertEquals(2, c.queue.next)

        appt.signIn("patient@example.com")
        val mine = QueueApi.patient(booking)
        assertTrue(mine.live)
        assertEquals("now", mine.state)
        assertFalse(mine.canLate)

        appt.signIn("doctor@example.com")
        // A desk that still looks at serial 0 is stale and moves nothing.
        assertTrue(QueueApi.control(null, c.copy(queue = c.queue.copy(current = 0)), "next"))
        assertFalse(QueueApi.control(null, c, "next"))
        c = QueueApi.day(null).chambers.single()
        assertEquals(2, c.queue.current)
        assertEquals("done", c.rows.first { it.serial == 1 }.state)
        assertEquals(c.date, c.rows.first { it.serial == 1 }.lastSeen)
        assertEquals(1, TodayCountsApi.load(doctor).seen)
    }

    /** The doctor's assistant sees the doctor's chambers and checks a booked patient in at the desk. */
    @Test
    fun assistantChecksAPatientIn() = runBlocking {
        appt.signIn("assistant@example.com")
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        RxApi.teamAdd("assistant@example.com")
        val booking = confirmedToday(doctor)

        appt.signIn("assistant@example.com")
        RxApi.teamRespond(doctor, true)
        val chamber = InvoiceApi.chambers(doctor).single()
        assertEquals("Popular Chamber" to "500", chamber.chamberKey to chamber.fee)
        InvoiceApi.checkin(booking, doctor)
        assertTrue(QueueApi.day(doctor).chambers.single().rows.single().arrived)
    }

    /** A patient asks to be late; the doctor answers "come later" and the row moves to the end. */
    @Test
    fun lateNoticeAndItsAnswer() = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        val booking = confirmedToday(doctor)
        appt.signIn("patient@example.com")
        assertTrue(QueueApi.patient(booking).canLate)
        QueueApi.askLate(booking, LATE_MINUTES[1], "traffic")
        assertEquals(20, QueueApi.patient(booking).late!!.min)
        appt.signIn("doctor@example.com")
        val row = QueueApi.day(null).chambers.single().rows.single()
        assertEquals("asked", row.late!!.status)
        assertEquals("traffic", row.late!!.note)
        QueueApi.reply(booking, "later")
        assertEquals("later", QueueApi.day(null).chambers.single().rows.single().state)
        appt.signIn("patient@example.com")
        assertTrue(QueueApi.patient(booking).later)
    }
}
