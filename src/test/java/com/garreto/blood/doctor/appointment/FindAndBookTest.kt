package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.doctor.Appointments
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Find a provider and book an appointment, as the provider sheet's book dialog sends it. */
@RunWith(AndroidJUnit4::class)
class FindAndBookTest {
    @get:Rule val appt = ApptServer()

    private fun book(p: com.garreto.blood.doctor.Provider, date: Long, note: String = "Fever"): String? = runBlocking {
        val error = mutableStateOf<String?>(null)
        var booked = false
        bookAppointment(mutableStateOf(false), p, p.chambers[0], date, 0, mutableStateOf(note), mutableStateOf(""), false, error) { booked = true }
        if (booked) null else error.value
    }

    @Test
    fun findAProviderAndBook() = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        appt.signIn("patient@example.com")
        val p = appt.find(doctor)
        assertEquals("Popular Chamber", p.chambers.single().hospitalName)
        assertNull(book(p, appt.tomorrow()))
        val mine = Appointments.list().single()
        assertEquals("patient", mine.role)
        assertEquals("pending", mine.status)
        assertEquals("Doctor", mine.otherName)
        assertEquals(appt.tomorrow(), mine.date)
        assertEquals(doctor, appt.server.state.table("appointments").values.single().getString("providerUid"))
    }

    /** A second booking of the same day, and a booking of a day the chamber closed, are refused. */
    @Test
    fun bookingTwiceOrOnAClosedDayIsRefused() = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        val key = appt.listDoctor(appt.chamber()).chambers.single().hospitalName
        ChamberDaysApi.set(key, appt.tomorrow() + DAY, closed = true)
        appt.signIn("patient@example.com")
        val p = appt.find(doctor)
        assertNull(book(p, appt.tomorrow()))
        assertNotNull(book(p, appt.tomorrow()))
        assertNotNull(book(p, appt.tomorrow() + DAY))
        assertTrue(Appointments.list().size == 1)
    }
}
