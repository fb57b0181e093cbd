package com.garreto.blood.ambulance

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Driver duty: the driver of an owner's car takes a call, goes, arrives and ends the trip. */
@RunWith(AndroidJUnit4::class)
class DriverDutyTest {
    @get:Rule val amb = AmbServer()

    private val place = AmbLocation("ঢাকা", 5, null, "Bus stand", 23.86 to 90.27)

    private fun twoCars(): Pair<String, String> = runBlocking {
        amb.signIn("owner@example.com")
        Ambulances.save(null, "Car One", "01711000001", "DHA-1", listOf("ac"), "ঢাকা", 5, "Savar", "")
        Ambulances.save(null, "Car Two", "01711000002", "DHA-2", listOf("ac"), "ঢাকা", 5, "Savar", "")
        amb.approveAll()
        val cars = Ambulances.mine()
        cars[0].id to cars[1].id
    }

    @Test
    fun driverDuty() = runBlocking {
        val (one, _) = twoCars()
        val driverUid = amb.signIn("driver@example.com", "Karim")
        amb.addDriver(one, driverUid)
        val mine = Ambulances.mineAll()
        assertEquals(listOf(one), mine.driving.map { it.car.id })
        assertEquals("owner", mine.driving.single().ownerName)
        // Off duty, the car gets no calls.
        assertFalse(Ambulances.setAvailable(one, false))

        amb.signIn("patient@example.com")
        val id = AmbRequests.create("ঢাকা", 5, null, 23.86, 90.27, null, "Bus stand", "", "01811000000", null).id

        amb.signIn("driver@example.com")
        assertTrue(AmbRequests.driver().items.isEmpty())
        assertTrue(Ambulances.setAvailable(one, true))
        val call = AmbRequests.driver().items.single()
        // The patient's phone and pickup show only once the call is the driver's.
        assertEquals("", call.phone)
        assertTrue(AmbRequests.accept(call.id, one))
        val taken = AmbRequests.driver().items.single()
        assertEquals("01811000000", taken.phone)
        assertEquals("Bus stand", taken.pickup)
        AmbRequests.step(id, "on_way")
        assertTrue(AmbRequests.driver().items.single().onWayAt > 0)
        AmbRequests.step(id, "arrived")
        AmbRequests.step(id, "done", lat = 23.72, lng = 90.39)
        val lists = AmbRequests.driver()
        assertTrue(lists.items.isEmpty())
        assertEquals("done", lists.done.single().status)
        assertEquals(1, AmbHistoryApi.driverThisMonth())

        amb.signIn("patient@example.com")
        val over = AmbRequests.status(id)!!
        assertEquals("done", over.status)
        assertTrue(over.canRate)
        Ambulances.rate(one, 5, "on time")
        assertEquals(1, amb.server.state.table("ambulances").getValue(one).getInt("ratingCount"))
    }

    @Test
    fun declinedCallGoesToTheOtherCarOnly() = runBlocking {
        val (one, two) = twoCars()
        amb.signIn("patient@example.com")
        val id = AmbRequests.create("ঢাকা", 5, null, null, null, null, "Bus stand", "", "01811000000", null).id
        amb.signIn("owner@example.com")
        assertEquals(setOf(one, two), AmbRequests.driver().items.map { it.ambulanceId }.toSet())
        AmbRequests.decline(id, one)
        assertEquals(listOf(two), AmbRequests.driver().items.map { it.ambulanceId })
    }

    @Test
    fun driverGivesTheCallBackAndPatientEndsTheTrip() = runBlocking {
        val (one, two) = twoCars()
        amb.signIn("patient@example.com")
        val id = AmbRequests.create("ঢাকা", 5, null, null, null, null, "Bus stand", "", "01811000000", null).id
        amb.signIn("owner@example.com")
        assertTrue(AmbRequests.accept(id, one))
        AmbRequests.cancel(id, "Tyre burst")
        // Back to open, now only for the other car.
        assertEquals(listOf(two), AmbRequests.driver().items.map { it.ambulanceId })
        assertTrue(AmbRequests.accept(id, two))

        amb.signIn("patient@example.com")
        val r = AmbRequests.status(id)!!
        assertEquals("driver", r.cancelledBy)
        assertTrue(r.canCloseTrip)
        assertEquals("done", AmbRequests.tripOver(id).status)
    }
}
