package com.garreto.blood.doctor.packages

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.appointment.ApptServer
import com.garreto.blood.doctor.appointment.bookAppointment
import com.garreto.blood.pay.ChamberAdvance
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.has
import com.garreto.blood.back
import com.garreto.blood.signIn
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import org.junit.Test
import org.junit.runner.RunWith

/** Care packages: a type made, sold at the desk and attached; the next session proposed and agreed. */
@RunWith(AndroidJUnit4::class)
class CarePackagesTest {
    @get:Rule(order = 0) val appt = ApptServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** A confirmed booking of the patient with the doctor for tomorrow; answers (doctor uid, booking id). */
    private fun confirmedBooking(): Pair<String, String> = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        appt.signIn("patient@example.com")
        val p = appt.find(doctor)
        bookAppointment(mutableStateOf(false), p, p.chambers[0], appt.tomorrow(), 0, mutableStateOf("Back pain"),
            mutableStateOf(""), false, mutableStateOf(null)) {}
        val id = Appointments.list().single().id
        appt.signIn("doctor@example.com")
        Appointments.update(id, "confirm")
        doctor to id
    }

    /** A physiotherapist makes a package in My Work > chamber > Settings > Packages (first without its name, to see
     *  its message); the desk's calls then sell it on a booking, take the booking off and put it back, and the patient holds it;
     *  the booking's card then offers no second package. */
    @Test
    fun sellAndAttachAPackage() {
        val (physio, booking) = confirmedBooking()
        appt.badge(physio, "physio")
        compose.startSignedIn(appt, "doctor@example.com").use {
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tapBusinessSettings()
            compose.tap("Packages")
            compose.tap("New package")
            compose.tap("Save")
            compose.waitFor("Write the package's name")
            compose.type("Name", " Physio 5 ")
            compose.type("Number of sessions", "5")
            compose.type("Price", "2500")
            compose.type("Days to take the sessions in", "30")
            compose.tap("Save")
            compose.waitUntil(20_000) { appt.server.state.table("pkgTypes").isNotEmpty() }
        }
        val type = runBlocking { PkgApi.types() }.first.single()
        assertEquals(listOf("Physio 5", 5, 2500.0), listOf(type.name, type.sessions, type.price))
        runBlocking {
        val pays = PkgLogic.deskPayments("1000", type.price, "bkash")!!
        val sold = PkgApi.sell(null, type.id, booking, null, false, pays, useNow = true)
        assertTrue(sold.created)
        val sale = sold.sale!!
        assertEquals(1500.0, sale.due!!, 0.001)
        // The desk's receipt holds the 1000 taken and the 1500 due; the sale names it.
        assertEquals(listOf(sale.invoiceId, 1000.0, 1500.0), sold.invoice!!.let { listOf(it.id, it.paid, it.due) })
        assertEquals(1, sale.booked)
        assertEquals(listOf(booking), sale.visitIds)
        // The same give pressed twice in a row is the first sale again.
        assertFalse(PkgApi.sell(null, type.id, booking, null, false, pays, useNow = true).created)
        val list = PkgApi.list(null, "running")
        assertEquals(1, list.running)
        assertEquals(sale.id, list.items.single().id)
        PkgApi.detach(null, booking, null)
        assertEquals(0, PkgApi.get(null, sale.id).booked)
        PkgApi.attach(null, sale.id, booking, null)
        val full = PkgApi.get(null, sale.id)
        assertTrue(full.visits!!.single().live)
        appt.signIn("patient@example.com")
        assertEquals("Physio 5", PkgApi.mine().single().name)
        }
        compose.startSignedIn(appt, "doctor@example.com").use {
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tap("Bookings")
            compose.tap("In progress")
            compose.waitFor("Back pain")
            compose.waitUntil(20_000) { !compose.has("Give a package") }
        }
    }

    /** A psychologist writes the session note at a confirmed booking (My Work > chamber > Bookings) and proposes the
     *  next session from it; the patient agrees in My Appointments and holds its serial. */
    @Test
    fun proposeTheNextSession() {
        val (psy, booking) = confirmedBooking()
        appt.badge(psy, "psychologist")
        // The chamber asks a 200 advance of a serial.
        runBlocking { PayApi.methodsSet("chamber", psy, listOf(PayMethod("bkash", "01711000000"))) }
        runBlocking { PayApi.methodsSave("chamber", psy, listOf(ChamberAdvance("Popular Chamber", amount = 200.0)), null) }
        compose.startSignedIn(appt, "doctor@example.com").use {
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tap("Bookings")
            compose.tap("In progress")
            compose.tap("Write prescription")
            compose.type("Session notes", "Sleep by 11")
            compose.tap("Give notes")
            compose.tap("Give")
            compose.tap("Send the proposal")
            compose.waitUntil(20_000) { appt.server.state.table("proposals").isNotEmpty() }
            // The doctor logs out; the patient logs in on the same phone.
            compose.back()
            compose.back()
            compose.tap("Settings and Profile")
            compose.tap("Log Out")
            compose.signIn(appt, "patient@example.com")
            // Her first sign-in on this phone asks for her profile's mobile number.
            compose.type("Mobile", "01811000001")
            compose.tap("Save")
            compose.tap("Settings and Profile")
            compose.tap("My Appointments")
            compose.tap("I Agree")
            // The consent closes once the server has it; until then its "I Agree" is the top window's "Agree".
            compose.waitUntil(20_000) { !compose.has("I Agree") }
            compose.tap("Agree")
            compose.waitUntil(20_000) { appt.server.state.table("proposals").values.single().optString("status") == "accepted" }
        }
        val booked = runBlocking { Appointments.list() }.single { it.id != booking }
        assertEquals(listOf("confirmed", psy), listOf(booked.status, booked.providerUid))
        assertTrue(booked.serial > 0)
        // Agreeing asked the chamber's advance, as a confirmed booking does.
        assertEquals(200.0, runBlocking { PayApi.get(appt.server.state.table("appointments").getValue(booked.id).getString("payRequestId")) }.amount, 0.001)
    }

    /** The type form's rules on the server: a phone number in the refund rule is refused. */
    @Test
    fun typeRulesAreChecked() = runBlocking {
        appt.signIn("doctor@example.com")
        val e = try { PkgApi.typeSave(null, "Diet", 4, 1200.0, 30, "Call 01711 000000 to cancel", true); null } catch (e: ServerError) { e }
        assertEquals("phone_in_rule", e!!.code)
        assertEquals("sessions" to PkgText.errSessions(), PkgTypeCheck.first("Diet", "101", "1200", "30"))
        assertNull(PkgTypeCheck.first("Diet", "৪", "1200", "30"))
    }
}
