/*
 * Two Robolectric tests read business reviews back through ReviewsApi from the in-process stub
 * server that the WorkServer rule holds. Each test writes data as one account, then signs in again
 * as the owner before loading the reviews page. The order of the signIn calls therefore decides
 * whose session each app call runs under.
 */
package com.garreto.blood.work

import com.garreto.blood.ambulance.Ambulances
import com.garreto.blood.pharmacy.Pharmacies
import com.garreto.blood.work.info.ReviewsApi
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reviews of the business: a customer's rating of the pharmacy reaches the owner's reviews page; an
 *  ambulance owner's complaints are the low or overcharged ratings of their cars. */
@RunWith(RobolectricTestRunner::class)
class BusinessReviewsTest {
    @get:Rule val work = WorkServer()

    @Test fun businessReviews() = runBlocking {
        val owner = work.signIn("owner@example.com")
        val shop = work.shop("pharmacies", owner, "Green Pharmacy")
        work.signIn("customer@example.com")
        Pharmacies.rate(shop, mapOf("behaviour" to 5, "price" to 3), "Kind staff")

        work.signIn("owner@example.com")
        val page = ReviewsApi.load(ReviewsApi.PHARMACY, shop, 0)
        assertEquals(1, page.count)
        // The expected 4.0 is the mean of the two aspect scores, (5 + 3) / 2.
        assertEquals(4.0, page.avg!!, 0.01)
        assertEquals(listOf("behaviour", "price"), page.aspects!!.map { it.first })
        assertEquals("Kind staff", page.items.single().comment)
    }

    @Test fun ambulanceComplaints() = runBlocking {
        val owner = work.signIn("owner@example.com")
        val car = work.shop("ambulances", owner, "Rescue 1")
        // Zeroes the car's stored rating sum and count before the patient rates it.
        work.server.state.table("ambulances")[car]!!.put("ratingSum", 0.0).put("ratingCount", 0)
        val patient = work.signIn("patient@example.com")
        // Two trips done with the car, the second later; the patient rates each after it.
        for ((trip, rating) in listOf("t1" to 2, "t2" to 5)) {
            // Each trip is written as done for this patient and car just before it is rated.
            // closedAt adds the rating, so t2 closes 3 ms after t1.
            work.server.state.table("ambreqs")[trip] = JSONObject().put("id", trip).put("uid", patient).put("ambulanceId", car)
                .put("status", "done").put("closedAt", System.currentTimeMillis() + rating)
            // Only the rating of 2 sends a comment and overcharged = true; the rating of 5 sends
            // null and false.
            Ambulances.rate(car, rating, "Came late".takeIf { rating < 3 }, overcharged = rating < 3)
        }

        work.signIn("owner@example.com")
        val page = ReviewsApi.load(ReviewsApi.AMBULANCE, null, 0, car)
        // single() fails unless exactly one complaint comes back, the low rating. Its comment puts
        // the overcharge phrase in quotes ahead of the patient's own words.
        val complaint = page.items.single()
        assertEquals(2, complaint.rating)
        assertEquals("\"Took more than the agreed fare\" Came late", complaint.comment)
        assertEquals("Rescue 1", complaint.ambulanceName)
    }
}
