package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.CareFilter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import org.junit.Test
import org.junit.runner.RunWith

/** Find a provider and book an appointment: from the Appointment tab, and as the provider sheet's book dialog sends it. */
@RunWith(AndroidJUnit4::class)
class FindAndBookTest {
    @get:Rule(order = 0) val appt = ApptServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private fun book(p: com.garreto.blood.doctor.Provider, date: Long, note: String = "Fever"): String? = runBlocking {
        val error = mutableStateOf<String?>(null)
        var booked = false
        bookAppointment(mutableStateOf(false), p, p.chambers[0], date, 0, mutableStateOf(note), mutableStateOf(""), false, error) { booked = true }
        if (booked) null else error.value
    }

    /** The patient finds the doctor on the Appointment tab, books a serial (first without the reason, to see its
     *  message) and sees the request in My Appointments. */
    @Test
    fun findAProviderAndBook() {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        // A fee range above the chamber's ৳500 leaves the doctor out of the finder.
        assertTrue(runBlocking { Appointments.providers("doctor", CareFilter(minFee = 600, maxFee = 900)) }.isEmpty())
        compose.startSignedIn(appt, "patient@example.com").use {
            compose.tap("Appointment")
            compose.tap("Book Serial")
            compose.tap("Send Request")
            compose.waitFor("Write the reason for the visit")
            compose.type("Describe the problem", "Fever")
            compose.tap("Send Request")
            compose.waitFor("Request sent")
            // Home's Ongoing card lists the booking.
            compose.tap("Home")
            compose.waitFor("Appointment · Doctor")
            compose.tap("Settings and Profile")
            compose.tap("My Appointments")
            compose.tap("I Agree")
            compose.waitFor("Popular Chamber")
            compose.waitFor("Fever")
        }
        val a = appt.server.state.table("appointments").values.single()
        assertEquals(listOf(doctor, "pending", "Fever"), listOf(a.getString("providerUid"), a.getString("status"), a.getString("note")))
        val mine = runBlocking { Appointments.list() }.single()
        assertEquals(listOf("patient", "Doctor"), listOf(mine.role, mine.otherName))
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
