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
import org.junit.Assert.assertFalse
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Public directory and ratings: a patient rates a pharmacy from its detail and sees it there, the owner replies from
 *  My Work, the patient reports the reply and it is taken down; a lab's owner replies too. */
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

        // The owner replies from the pharmacy's ratings in My Work.
        compose.startSignedIn(ph, "owner@example.com").use {
            compose.tap("My Work")
            compose.tap("Mirpur Pharmacy")
            compose.tap("Info")
            compose.tap("Ratings and comments")
            compose.tap("Reply")
            compose.type("Your reply", "Thank you")
            compose.tap("Send reply")
            compose.waitUntil(20_000) { ph.server.state.table("reviews").values.any { it.optJSONObject("reply") != null } }
        }
        val review = RatingsApi.list("pharmacy", id).items.single()
        assertEquals("Thank you", review.reply!!.text)

        // The patient sees the reply on the pharmacy's page and reports it as rude.
        compose.startSignedIn(ph, "patient@example.com").use {
            compose.tap("Services")
            compose.tap("Pharmacy")
            compose.tap("More")
            compose.tap("Open")
            compose.tap("Report this reply?")
            compose.type("What happened", "Rude")
            compose.tap("Report")
            compose.waitUntil(20_000) { ph.server.state.table("reports").isNotEmpty() }
        }
        ph.server.state.users[ph.signIn("admin@example.com")]!!.admin = true
        Moderation.resolve(ph.server.state.table("reports").values.single().getString("targetPath"), remove = true)
        assertNull(RatingsApi.list("pharmacy", id).items.single().reply)

        // A lab's owner replies to its ratings too; nobody else may.
        val labOwner = ph.signIn("lab@example.com")
        ph.server.state.table("labs")["l1"] = JSONObject().put("id", "l1").put("ownerUid", labOwner).put("status", "approved")
        ph.server.state.table("reviews")["lab:l1:x"] = JSONObject().put("reviewId", "r9").put("kind", "lab").put("id", "l1")
            .put("uid", "x").put("rating", 4).put("comment", "Late report").put("month", "2026-12")
        assertTrue(RatingsApi.list("lab", "l1").canReply)
        RatingsApi.replySet("lab", "l1", "r9", "Sorry")
        assertEquals("Sorry", RatingsApi.list("lab", "l1").items.single().reply!!.text)
        ph.signIn("patient@example.com")
        assertFalse(RatingsApi.list("lab", "l1").canReply)
    }
}
