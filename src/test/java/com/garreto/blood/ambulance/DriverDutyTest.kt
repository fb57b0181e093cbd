/*
 * Tests for the driver's side of an ambulance call against the stub server. A driver added to an
 * owner's car takes a patient's request through the UI and finishes the trip, and direct API calls
 * check declining and giving a call back. Each test builds two approved cars with twoCars. It then
 * switches the signed-in user with amb.signIn before each call, since requests, accepts and
 * ratings act as whoever is signed in.
 */
package com.garreto.blood.ambulance

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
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
    /**
     * Order 0 starts the stub server before the compose rule at order 1 launches the app against
     * it.
     */
    @get:Rule(order = 0) val amb = AmbServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private val place = AmbLocation("ঢাকা", 5, null, "Bus stand", 23.86 to 90.27)

    /**
     * Signs in as the owner and lists two AC cars in Savar, both approved so they are free for
     * calls; answers their ids in the order mine() gives them.
     */
    private fun twoCars(): Pair<String, String> = runBlocking {
        amb.signIn("owner@example.com")
        Ambulances.save(null, "Car One", "01711000001", "DHA-1", listOf("ac"), "ঢাকা", 5, "Savar", "")
        Ambulances.save(null, "Car Two", "01711000002", "DHA-2", listOf("ac"), "ঢাকা", 5, "Savar", "")
        amb.approveAll()
        val cars = Ambulances.mine()
        cars[0].id to cars[1].id
    }

    /** From My Work, the driver of an owner's car takes the patient's call (the pickup and number show once it is
     *  theirs), goes, arrives and finishes the trip with its fare; the patient then rates the car. */
    @Test
    fun driverDuty() {
        // driverDuty taps "Car One" for the car whose driver is added here, so it relies on mine()
        // listing the first saved car first.
        val (one, _) = twoCars()
        amb.addDriver(one, amb.signIn("driver@example.com", "Karim"))
        amb.signIn("patient@example.com")
        // The patient's open call reaches both free cars; its id is kept to read the stub's row
        // once the UI is done.
        val id = runBlocking { AmbRequests.create("ঢাকা", 5, null, 23.86, 90.27, null, "Bus stand", "", "01811000000", null).id }
        compose.startSignedIn(amb, "driver@example.com").use {
            compose.tap("My Work")
            compose.tap("Car One")
            // Until the driver says Coming, the call hides the patient's details; the number shows
            // only after.
            compose.waitFor("Address, name and number show once the patient agrees")
            compose.tap("Coming")
            compose.waitFor("01811000000")
            compose.tap("On my way")
            compose.tap("Arrived")
            compose.waitFor("You arrived")
            compose.tap("Finish trip")
            compose.type("Total charged", "1500")
            // The second tap confirms the sheet with the typed total.
            compose.tap("Finish trip")
            compose.waitFor("Trip finished")
        }
        val req = amb.server.state.table("ambreqs").getValue(id)
        assertEquals("done", req.getString("status"))
        assertTrue(req.getString("invoiceId").isNotEmpty())
        assertEquals(1, runBlocking { AmbHistoryApi.driverThisMonth() })
        // A trip closed 40 days ago is not in the last 30 days.
        req.put("closedAt", System.currentTimeMillis() - 40 * 86_400_000L)
        assertEquals(0, runBlocking { AmbHistoryApi.driverThisMonth() })

        amb.signIn("patient@example.com")
        runBlocking {
            assertTrue(AmbRequests.status(id)!!.canRate)
            Ambulances.rate(one, 5, "on time")
        }
        assertEquals(1, amb.server.state.table("ambulances").getValue(one).getInt("ratingCount"))
    }

    @Test
    fun declinedCallGoesToTheOtherCarOnly() = runBlocking {
        val (one, two) = twoCars()
        amb.signIn("patient@example.com")
        val id = AmbRequests.create("ঢাকা", 5, null, null, null, null, "Bus stand", "", "01811000000", null).id
        amb.signIn("owner@example.com")
        // Both free cars see the open call before one declines.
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
        // The owner gives back a call he has accepted, which the patient later sees as cancelled
        // by the driver.
        AmbRequests.cancel(id, "Tyre burst")
        // Back to open, now only for the other car.
        assertEquals(listOf(two), AmbRequests.driver().items.map { it.ambulanceId })
        assertTrue(AmbRequests.accept(id, two))

        amb.signIn("patient@example.com")
        val r = AmbRequests.status(id)!!
        assertEquals("driver", r.cancelledBy)
        // A call the driver gave up lets the patient close the trip, which ends it as done.
        assertTrue(r.canCloseTrip)
        assertEquals("done", AmbRequests.tripOver(id).status)
    }
}
