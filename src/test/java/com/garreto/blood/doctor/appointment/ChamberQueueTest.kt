package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.core.Rules
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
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
    @get:Rule(order = 0) val appt = ApptServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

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

    /** From My Work the doctor confirms a booking, checks the patient in, starts the queue and calls the next. */
    @Test
    fun runTheSerialQueue() {
        val doctor = appt.signIn("doctor@example.com")
        appt.badge(doctor)
        appt.listDoctor(appt.chamber())
        appt.signIn("rahima@example.com")
        val booking = appt.book(appt.find(doctor), Rules.todayUtcMidnight())
        compose.startSignedIn(appt, "doctor@example.com").use { app ->
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tap("Bookings")
            compose.tap("Confirm")
            compose.waitFor("Serial #")
            compose.tap("Confirm")
            compose.waitFor("No new bookings")
            compose.tap("Queue")
            compose.tap("Rahima")
            compose.tap("Arrived")
            compose.waitUntil(20_000) { appt.server.state.table("appointments").getValue(booking).optBoolean("arrived") }
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // The booked patient who came in is in the Patients tab's live queue.
            compose.tap("Patients")
            compose.waitFor("Today — Live queue")
            compose.tap("Queue")
            compose.tap("Add walk-in")
            compose.type("Name", "Walk In")
            compose.tap("Add")
            // The form closes once the server has the walk-in (its own field shows "Walk In" before that).
            compose.waitUntil(20_000) { !compose.has("Walk-in patient") }
            compose.waitFor("Walk In")
            compose.tap("Start")
            compose.waitFor("Seeing now")
            compose.tap("Call the next one")
            compose.waitUntil(20_000) { runBlocking { QueueApi.day(null).chambers.single().queue.current } == 2 }
        }
        val c = runBlocking { QueueApi.day(null).chambers.single() }
        assertEquals("done", c.rows.first { it.serial == 1 }.state)
        assertEquals(c.date, c.rows.first { it.serial == 1 }.lastSeen)
        assertEquals(1, runBlocking { TodayCountsApi.load(doctor).seen })
    }

    /** The doctor's assistant opens the doctor's chamber from My Work and checks a booked patient in at the desk. */
    @Test
    fun assistantChecksAPatientIn() {
        appt.signIn("assistant@example.com")
        val doctor = appt.signIn("doctor@example.com")
        appt.badge(doctor)
        appt.listDoctor(appt.chamber())
        runBlocking { RxApi.teamAdd("assistant@example.com") }
        appt.signIn("rahima@example.com")
        val booking = appt.book(appt.find(doctor), Rules.todayUtcMidnight())
        appt.signIn("doctor@example.com")
        runBlocking { Appointments.update(booking, "confirm") }
        appt.signIn("assistant@example.com")
        runBlocking { RxApi.teamRespond(doctor, true) }
        compose.startSignedIn(appt, "assistant@example.com").use { app ->
            compose.tap("My Work")
            compose.tap("Doctor's assistant")
            compose.tap("Queue")
            compose.tap("Rahima")
            compose.tap("Arrived")
            compose.waitUntil(20_000) { appt.server.state.table("appointments").getValue(booking).optBoolean("arrived") }
            // Once she is called in, the day's counts wait for nobody, as the queue does.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.tap("Start")
            compose.waitFor("Seeing now")
            compose.waitFor("Today: seen 0 · waiting 0")
        }
    }

    /** A patient asks to be late from My Appointments (in English throughout); the doctor answers "come later" and the
     *  row moves to the end. */
    @Test
    fun lateNoticeAndItsAnswer() {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        val booking = runBlocking { confirmedToday(doctor) }
        compose.startSignedIn(appt, "patient@example.com").use {
            compose.tap("Settings and Profile")
            compose.tap("My Appointments")
            compose.tap("I Agree")
            compose.tap("min late")
            compose.waitFor("20 min")
            assertFalse(compose.has("মিনিট"))
            compose.tap("20 min")
            compose.type("Reason", "traffic")
            compose.tap("Send")
            compose.waitFor("Asked for 20 min")
        }
        runBlocking {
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
}
