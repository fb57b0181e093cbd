package com.garreto.blood.pharmacy

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.community.Moderation
import com.garreto.blood.listings.RatingsApi
import com.garreto.blood.listings.pharmacyCard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Public directory and ratings: a rating shows on the listing card, the owner replies to a review, a reported reply is taken down. */
@RunWith(AndroidJUnit4::class)
class PublicRatingsTest {
    @get:Rule val ph = PharmServer()

    @Test
    fun rateAPharmacyAndReplyToTheReview() = runBlocking {
        val id = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        ph.signIn("patient@example.com")
        Pharmacies.rate(id, mapOf("behaviour" to 5, "price" to 3, "delivery" to 0), "Quick")
        val p = Pharmacies.near("ঢাকা", null, null, null, open = false).items.single()
        assertEquals(2, p.aspects.size)
        assertEquals(4.0, p.rating, 1e-9)
        val card = pharmacyCard(p, {}, {}, {}, null)
        assertEquals("Mirpur Pharmacy", card.name)
        assertTrue(card.ratingText!!.isNotBlank())

        ph.signIn("owner@example.com")
        val page = RatingsApi.list("pharmacy", id)
        assertTrue(page.canReply)
        val review = page.items.single()
        assertEquals("Quick", review.comment)
        RatingsApi.replySet("pharmacy", id, review.reviewId, "Thank you")
        assertEquals("Thank you", RatingsApi.list("pharmacy", id).items.single().reply!!.text)

        // A rude reply is reported and the admin takes it down.
        ph.signIn("patient@example.com")
        RatingsApi.reportReply(review.reviewId, "Rude")
        ph.server.state.users[ph.signIn("admin@example.com")]!!.admin = true
        Moderation.resolve(ph.server.state.table("reports").values.single().getString("targetPath"), remove = true)
        assertNull(RatingsApi.list("pharmacy", id).items.single().reply)
    }
}
