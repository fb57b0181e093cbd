package com.garreto.blood.ambulance

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.data.Catalog
import com.garreto.blood.has
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Call an ambulance: the sheet's request reaches the free cars within its fare, and a driver takes it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CallAmbulanceTest {
    @get:Rule(order = 0) val amb = AmbServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private val savar = Dest("upazila", upazilaId = 5)
    private val dmch = Dest("hospital", 6, "ঢাকা", "Dhaka Medical College Hospital", "dmch")

    /** An owner lists a car in Savar with a fare to Dhaka City, where the medical college is; answers its id. */
    private fun listedCar(fare: Int = 2500): String = runBlocking {
        Ambulances.save(null, "Savar Ambulance", "01711000001", "DHA-1", listOf("ac"), "ঢাকা", 5, "Savar",
            "", lat = 23.8583, lng = 90.2667, chart = FareChart(900, listOf(FareRow(Dest("upazila", upazilaId = 6), fare)), 300, null, null))
        amb.approveAll()
        Ambulances.mine().first { it.name == "Savar Ambulance" }.id
    }

    /** The finder filtered to AC cars opens one, whose call goes to the free cars within the fare; an offer is agreed,
     *  and the trip ends with its receipt. 320dp wide: wider, Robolectric measures the receipt's report dialog,
     *  which holds text fields, for ever (robolectric/robolectric#8460). */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun callAnAmbulance() {
        amb.signIn("owner@example.com")
        val carId = listedCar()
        runBlocking { Ambulances.save(null, "Uttara ICU", "01711000002", "DHA-2", listOf("icu"), "ঢাকা", 5, "Savar", "") }
        amb.approveAll()
        compose.startSignedIn(amb, "patient@example.com").use {
            compose.tap("Services")
            // The tab opens on the pill a link or a prescription last chose; the user picks Ambulance.
            compose.tap("Ambulance")
            compose.waitFor("Uttara ICU")
            compose.tap("Filter")
            compose.tap("AC")
            compose.tap("Apply")
            compose.waitUntil(20_000) { !compose.has("Uttara ICU") }
            compose.tap("Savar Ambulance")
            compose.tap("Call ambulance")
            compose.type("Landmark", "Bus stand")
            compose.tap("Dhaka Medical College Hospital")
            compose.waitFor("1 free ambulance(s) within this fare")
            compose.tap("More details")
            // A fare cut below ৳100 while its count runs ends the count: the line no longer says it counts.
            compose.type("Highest fare", "2500")
            compose.type("Highest fare", "25")
            compose.mainClock.advanceTimeBy(2_000)
            assertFalse(compose.has("Counting"))
            compose.type("Highest fare", "2500")
            compose.tap("Send request")
            compose.waitFor("Looking for an ambulance")
            val id = amb.server.state.table("ambreqs").keys.single()
            // Five minutes on with no offer, the call has widened: the screen says to call one below.
            amb.server.state.table("ambreqs").getValue(id).put("createdAt", System.currentTimeMillis() - 6 * 60_000L)
            compose.waitWhileTimePasses("Nobody has offered yet")
            // The max fare offered to all goes again to the car told before, which is counted once.
            compose.tap("Offer them my max fare")
            compose.waitFor("No new ambulance within this fare")
            assertTrue(compose.has("Sent to 1 ambulances"))

            // The owner offers the fare his chart lists for the hospital's city; the patient agrees to it.
            amb.signIn("owner@example.com")
            assertEquals(2500, runBlocking { AmbRequests.driver() }.items.single().suggestedFare)
            runBlocking { assertFalse(AmbRequests.accept(id, carId, 2500)) }
            amb.login("patient@example.com")
            compose.waitWhileTimePasses("Agree")
            compose.tap("Agree")
            compose.waitFor("Agreed fare")
            assertEquals(carId, amb.server.state.table("ambreqs").getValue(id).getString("ambulanceId"))

            // The driver ends the trip with a receipt, which the patient opens.
            amb.signIn("owner@example.com")
            runBlocking { InvoiceApi.ambFinish(id, 2500.0, emptyList(), "cash") }
            amb.login("patient@example.com")
            compose.waitWhileTimePasses("Trip finished")
            compose.tap("See receipt")
            compose.waitFor("AMB-00001")
            // A problem report closed unsent says nothing was sent.
            compose.tap("Report a problem")
            compose.tap("Cancel")
            assertFalse(compose.has("Sent. Thank you."))
        }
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
