package com.garreto.blood.work

import com.garreto.blood.pharmacy.Pharmacies
import com.garreto.blood.work.info.ReviewsApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reviews of the business: a customer's rating of the pharmacy reaches the owner's reviews page. */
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
        assertEquals(4.0, page.avg!!, 0.01)
        assertEquals(listOf("behaviour", "price"), page.aspects!!.map { it.first })
        assertEquals("Kind staff", page.items.single().comment)
    }
}
