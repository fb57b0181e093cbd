package com.garreto.blood.ambulance

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.account.pressBack
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Scheduled trips: a patient books a car ahead, the owner says the fare, the patient agrees. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduledTripsTest {
    @get:Rule(order = 0) val amb = AmbServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** From the finder, a car's detail books it for a day ahead; My scheduled trips shows it, and the owner's fare is agreed. */
    @Test
    fun scheduledTrips() {
        amb.signIn("owner@example.com")
        runBlocking { Ambulances.save(null, "Savar Ambulance", "01711000001", "DHA-1", listOf("general"), "ঢাকা", 5, "Savar", "") }
        amb.approveAll()
        val carId = amb.server.state.table("ambulances").keys.single()
        compose.startSignedIn(amb, "patient@example.com").use { app ->
            compose.tap("Services")
            // The tab opens on the pill a link or a prescription last chose; the user picks Ambulance.
            compose.tap("Ambulance")
            compose.tap("Savar Ambulance")
            compose.tap("Scheduled trip")
            // Nothing chosen yet: the form says what is missing.
            compose.tap("Send")
            compose.waitFor("Choose the day and time")
            compose.tap("Day")
            val day = LocalDate.now(ZoneOffset.UTC).plusDays(3)
            if (day.month != LocalDate.now(ZoneOffset.UTC).month) compose.tap("Change to next month")
            compose.tap(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)))
            compose.tap("OK")
            compose.tap("Time")
            compose.tap("OK")
            compose.type("Write the location", "Savar bus stand")
            compose.tap("Dhaka Medical College Hospital")
            compose.tap("Send")
            compose.waitFor("Waiting for the owner's answer")
            val booked = amb.server.state.table("ambscheds").values.single()
            assertEquals(carId, booked.getString("ambulanceId"))

            // The owner says the fare; the patient sees it in My scheduled trips and agrees.
            amb.signIn("owner@example.com")
            runBlocking { AmbSchedApi.quote(booked.getString("id"), 1200) }
            amb.login("patient@example.com")
            compose.pressBack(app)
            compose.tap("My scheduled trips")
            compose.waitFor("The owner's fare")
            compose.tap("Agree")
            compose.waitFor("Booked")
            assertEquals("accepted", booked.getString("status"))
            // At its time the run starts as a call the car has taken.
            booked.getJSONArray("runs").getJSONObject(0).put("at", System.currentTimeMillis() - 1_000)
            assertEquals("started", runBlocking { AmbSchedApi.mine() }.single().runs.single().status)
            // The owner's booking shows the run started, with the trip to open.
            amb.login("owner@example.com")
            compose.pressBack(app)
            compose.tap("My Work")
            compose.tap("Savar Ambulance")
            compose.tap("Scheduled trips")
            compose.tap("Booked")
            compose.tap(SchedText.whenLine(runBlocking { AmbSchedApi.list() }.single()))
            compose.waitFor("See the trip")
        }
    }

    @Test
    fun ownerDeclinesAndPatientCancels() = runBlocking {
        amb.signIn("owner@example.com")
        Ambulances.save(null, "Savar Ambulance", "01711000001", "DHA-1", listOf("general"), "ঢাকা", 5, "Savar", "")
        amb.approveAll()
        val carId = Ambulances.mine().single().id
        amb.signIn("patient@example.com")
        val place = AmbLocation("ঢাকা", 5, null, "Bus stand", null)
        val tomorrow = System.currentTimeMillis() + 86_400_000L
        val first = AmbSchedApi.create(carId, place, null, Dest("district", district = "ঢাকা"), tomorrow, false, 1, false, "")
        val second = AmbSchedApi.create(carId, place, null, Dest("district", district = "ঢাকা"), tomorrow, false, 1, true, "")
        AmbSchedApi.cancel(second.id)

        amb.signIn("owner@example.com")
        AmbSchedApi.decline(first.id)
        val done = AmbSchedApi.list()
        assertTrue(done.all { SchedRules.subOf(it.status) == "done" })
        assertEquals(setOf("declined" to "owner", "cancelled" to "patient"), done.map { it.status to it.cancelledBy }.toSet())
        assertFalse(done.any { it.open })
    }
}
