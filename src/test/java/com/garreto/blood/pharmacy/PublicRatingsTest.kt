package com.garreto.blood.pharmacy

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.community.Moderation
import com.garreto.blood.listings.RatingsApi
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Public directory and ratings: a patient rates a pharmacy from its detail and sees it there, the owner replies,
 *  a reported reply is taken down. */
@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h891dp")
class PublicRatingsTest {
    @get:Rule(order = 0) val ph = PharmServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun rateAPharmacyAndReplyToTheReview() = runBlocking {
        val id = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        ph.signIn("patient@example.com")
        compose.startSignedIn(ph, "patient@example.com").use {
            compose.tap("Services")
            compose.tap("Pharmacy")
            compose.tap("More")
            compose.tap("Open")
            compose.tap("Rate")
            compose.tap("Behaviour 5")
            compose.tap("Right medicine & fair price 3")
            compose.type("Comment", "Quick")
            compose.tap("Submit")
            // The saved rating reloads the list; the detail shows it among the public ratings.
            compose.tap("More")
            compose.tap("Open")
            compose.waitFor("Quick")
            compose.waitFor("4.0")
        }
        val p = Pharmacies.near("ঢাকা", null, null, null, open = false).items.single()
        assertEquals(2, p.aspects.size)
        assertEquals(4.0, p.rating, 1e-9)

        ph.signIn("owner@example.com")
        val page = RatingsApi.list("pharmacy", id)
        assertTrue(page.canReply)
        val review = page.items.single()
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
