package com.garreto.blood.ambulance

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.data.Catalog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Call an ambulance: the sheet's request reaches the free cars within its fare, and a driver takes it. */
@RunWith(AndroidJUnit4::class)
class CallAmbulanceTest {
    @get:Rule val amb = AmbServer()

    private val savar = Dest("upazila", upazilaId = 5)
    private val dmch = Dest("hospital", 6, "ঢাকা", "Dhaka Medical College Hospital", "dmch")

    /** An owner lists a car in Savar with a fare to the medical college; answers its id. */
    private fun listedCar(fare: Int = 2500): String = runBlocking {
        Ambulances.save(null, "Savar Ambulance", "01711000001", "DHA-1", listOf("ac"), "ঢাকা", 5, "Savar",
            "", lat = 23.8583, lng = 90.2667, chart = FareChart(900, listOf(FareRow(dmch, fare)), 300, null, null))
        amb.approveAll()
        Ambulances.mine().single().id
    }

    @Test
    fun callAnAmbulance() = runBlocking {
        val ownerUid = amb.signIn("owner@example.com")
        val carId = listedCar()
        amb.signIn("patient@example.com")
        val place = AmbLocation("ঢাকা", 5, null, "Bus stand", 23.86 to 90.27)
        val count = AmbRequests.count("ঢাকা", 5, 23.86, 90.27, null, dmch, 3000, false, false)
        assertEquals(1, count.count)
        val id = AmbRequests.send(place, "any", dmch, "01811000000", "", false, 3000, false, true)

        amb.signIn("owner@example.com")
        val call = AmbRequests.driver().items.single()
        assertEquals(id, call.id)
        assertEquals(2500, call.suggestedFare)
        assertTrue(AmbRequests.accept(call.id, carId, call.suggestedFare))

        amb.signIn("patient@example.com")
        val r = AmbRequests.status(id)!!
        assertEquals("accepted", r.status)
        assertEquals(carId, r.ambulance!!.id)
        assertEquals(2500, r.agreedFare)
        assertEquals(ownerUid, amb.server.state.table("ambreqs").getValue(id).getString("driverUid"))
        // The patient drops that car: the call goes back to the others, and the screen says so.
        assertTrue(AmbRequests.replace(id, null).chosenSkipped)
    }

    @Test
    fun catalogueLoads() = runBlocking {
        Catalog.refresh(ApplicationProvider.getApplicationContext(), force = true)
        assertEquals(listOf("general", "ac", "icu", "freezer"), Catalog.visible("ambulanceType"))
        assertEquals("ICU", AmbulanceTypes.label("icu"))
    }

    @Test
    fun callFromAPlaceSharedFromMaps() {
        val shared = "Savar Bus Stand\nhttps://www.google.com/maps/place/Savar/@23.8583,90.2667,15z"
        val at = MapsLink.parse(shared) as MapsLink.Parsed.At
        assertEquals(23.8583, at.lat, 1e-6)
        assertEquals(90.2667, at.lng, 1e-6)
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals(5, MapsLink.nearestUpazila(ctx, "ঢাকা", at.lat, at.lng))
        // A short link has no point of its own and is left for the server to follow.
        assertTrue(MapsLink.parse("see https://maps.app.goo.gl/AbC123") is MapsLink.Parsed.Short)
        assertNull(MapsLink.parse("no place here"))
    }

    /** An offer above an auto-confirmed budget waits for the patient, who agrees to it. */
    @Test
    fun offerAboveTheBudgetWaitsForThePatient() = runBlocking {
        amb.signIn("owner@example.com")
        val carId = listedCar(fare = 4000)
        amb.signIn("patient@example.com")
        val place = AmbLocation("ঢাকা", 5, null, "Bus stand", null)
        assertEquals(4000, AmbRequests.count("ঢাকা", 5, null, null, null, dmch, 3000, false, false).raiseTo)
        val id = AmbRequests.send(place, "any", dmch, "01811000000", "", false, null, false, true)

        amb.signIn("owner@example.com")
        assertFalse(AmbRequests.accept(id, carId, 3500))
        assertEquals(3500, AmbRequests.driver().items.single().myQuoteFare)

        amb.signIn("patient@example.com")
        val quote = AmbRequests.status(id)!!.quotes.single()
        assertEquals(3500, quote.fare)
        assertEquals("accepted", AmbRequests.agree(id, carId, quote.fare).status)
    }

    @Test
    fun secondRunningRequestIsRefused() = runBlocking {
        amb.signIn("owner@example.com")
        listedCar()
        amb.signIn("patient@example.com")
        val place = AmbLocation("ঢাকা", 5, null, "Bus stand", null)
        AmbRequests.send(place, "any", savar, "01811000000", "", false, null, false, false)
        try {
            AmbRequests.send(place, "any", savar, "01811000000", "", false, null, false, false)
            fail("a second request went out")
        } catch (e: Exception) {
            assertEquals("You already have a request running", e.message)
        }
    }

    @Test
    fun typedFaresAreWholeTaka() {
        assertEquals(1500, parseTaka("১,৫০০"))
        assertEquals(2500, parseTaka("৳ 2500"))
        assertEquals(-1, parseTaka("150.5"))
        assertNull(parseTaka(""))
        assertNull(parseTaka("abc"))
    }
}
