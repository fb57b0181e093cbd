package com.garreto.blood.ambulance

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Scheduled trips: a patient books a car ahead, the owner says the fare, the patient agrees. */
@RunWith(AndroidJUnit4::class)
class ScheduledTripsTest {
    @get:Rule val amb = AmbServer()

    private val week = 7 * 86_400_000L

    @Test
    fun scheduledTrips() = runBlocking {
        amb.signIn("owner@example.com")
        Ambulances.save(null, "Savar Ambulance", "01711000001", "DHA-1", listOf("general"), "ঢাকা", 5, "Savar", "")
        amb.approveAll()
        val carId = Ambulances.mine().single().id

        amb.signIn("patient@example.com", "Rahima")
        val at = System.currentTimeMillis() + 86_400_000L
        val booked = AmbSchedApi.create(carId, AmbLocation("ঢাকা", 5, null, " Bus stand ", null), "01811000000",
            Dest("district", district = "ঢাকা"), at, repeatWeekly = true, times = 3, oxygen = false, note = "dialysis")
        assertEquals("requested", booked.status)
        assertEquals(listOf(at, at + week, at + 2 * week), booked.runs.map { it.at })

        amb.signIn("owner@example.com")
        val ask = AmbSchedApi.list().single()
        assertEquals("asks", SchedRules.subOf(ask.status))
        // The patient's details stay hidden until the fare is agreed.
        assertEquals("", ask.patientName)
        assertEquals("quoted", AmbSchedApi.quote(ask.id, 1200).status)

        amb.signIn("patient@example.com")
        AmbSchedApi.answer(ask.id, true, 1200)
        assertEquals("accepted", AmbSchedApi.mine().single().status)

        amb.signIn("owner@example.com")
        val agreed = AmbSchedApi.list().single()
        assertEquals("agreed", SchedRules.subOf(agreed.status))
        assertEquals("Rahima", agreed.patientName)
        assertEquals("Bus stand", agreed.pickup)
        // One run is called off; the other two still wait.
        AmbSchedApi.cancel(agreed.id, 2)
        val after = AmbSchedApi.list().single()
        assertEquals(listOf("waiting", "cancelled", "waiting"), after.runs.map { it.status })
        assertTrue(SchedRules.showRuns(after))
        assertEquals(at, after.nextAt)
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
