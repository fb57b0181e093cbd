package com.garreto.blood.pharmacy

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Prescription orders and dispensing at the pharmacy: answer the order, open the code, dispense, book the sale; an unanswered order is missed. */
@RunWith(AndroidJUnit4::class)
class PharmacyOrdersTest {
    @get:Rule val ph = PharmServer()

    /** A prescription a patient sent to [shopId]; the doctor's writing and the patient's send are rx's jobs. */
    private fun sentTo(shopId: String): String {
        val s = ph.server.state
        s.table("rx")["rx1"] = JSONObject().put("id", "rx1").put("code", "40404040").put("status", "active")
            .put("createdAt", System.currentTimeMillis()).put("doctor", JSONObject().put("name", "Dr. Rahman"))
            .put("patient", JSONObject().put("name", "Karim"))
            .put("medicines", JSONArray().put(JSONObject().put("name", "Napa").put("qty", 10))
                .put(JSONObject().put("name", "Seclo 20").put("qty", 14)))
        s.table("rxorders")["o1"] = JSONObject().put("id", "o1").put("rxId", "rx1").put("code", "40404040")
            .put("pharmacyId", shopId).put("pharmacyName", "Mirpur Pharmacy").put("patientUid", "nobody")
            .put("patientName", "Karim").put("status", "sent").put("mode", "shop").put("createdAt", System.currentTimeMillis())
        return "o1"
    }

    @Test
    fun anOrderIsAcceptedDispensedAndBooked() = runBlocking {
        val shopId = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        val id = sentTo(shopId)
        val queue = RxNet.pharmacyOrders()
        assertEquals(listOf(id), queue.items.map { it.id })
        assertEquals("new", queue.items.single().seg)

        RxNet.orderUpdate(id, "accepted")
        val rx = RxNet.pharmacyOpen("40404040")
        assertEquals(listOf(10, 14), rx.meds.map { it.need })
        // Half the Napa strip now; the order is done once something was given.
        val after = RxNet.dispense("40404040", mapOf(0 to 5))
        assertEquals(5, after.meds[0].got)
        assertEquals(5, after.meds[0].left)
        assertFalse(after.meds[0].done)
        assertEquals("done", RxNet.pharmacyOrders().items.single().status)

        val at = after.dispensed.single().at
        val preview = PharmacyBooks.rxPreview("40404040", at)
        assertFalse(preview.recorded)
        assertEquals(listOf("Napa"), preview.lines.map { it.name })
        PharmacyBooks.rxRecord(preview, null, mapOf(0 to 2.0))
        val today = PharmacyBooks.today()
        assertEquals(1, today.sales)
        assertEquals(10.0, today.net, 0.001)
        assertTrue(PharmacyBooks.rxPreview("40404040", at).recorded)
        try {
            PharmacyBooks.rxRecord(preview, null, mapOf(0 to 2.0))
            fail("booked twice")
        } catch (e: ServerError) {
            assertEquals("already_recorded", e.code)
        }
    }

    @Test
    fun anOrderLeftUnansweredForADayIsMissed() = runBlocking {
        val shopId = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        ph.server.state.table("rxorders")[sentTo(shopId)]!!.put("createdAt", System.currentTimeMillis() - 25 * 60 * 60_000L)
        assertEquals(listOf("Karim" to 1), RxNet.pharmacyHome().missed.map { it.name to it.count })
        RxNet.missedClear(null)
        assertTrue(RxNet.pharmacyHome().missed.isEmpty())
    }
}
