package com.garreto.blood.work

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.garreto.blood.has
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Staff: the owner invites by email from the pharmacy's settings, the invitee accepts on the Profile tab and works
 *  in the pharmacy from My Work, its online orders and its counter too; the owner removes them. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class StaffPageTest {
    @get:Rule(order = 0) val work = WorkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** The process outlives the test: the staff member's session (App enters it) must not reach the next test's app. */
    @After fun leave() = StaffSession.leave()

    @Test fun staffPage() {
        val helper = work.signIn("helper@example.com")
        val shop = work.shop("pharmacies", work.signIn("owner@example.com"), "Green Pharmacy")
        runBlocking { ShopStock.save(StockDraft(name = "Napa", unit = "piece", qty = 5.0, price = 2.5)) }
        compose.startSignedIn(work, "owner@example.com").use {
            compose.tap("My Work")
            compose.tap("Green Pharmacy")
            compose.tapBusinessSettings()
            compose.tap("Staff")
            compose.waitFor("0 of 10")
            compose.tap("Add staff")
            compose.tap("Send invitation")
            compose.waitFor("Write a correct email")
            compose.type("Email", "Helper@Example.com")
            compose.tap("Send invitation")
            compose.waitFor("Waiting for their yes")
            compose.waitFor("1 of 10")
        }
        // The invitee on their own phone: the area is known, the sign-in is theirs.
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.signIn(work, "helper@example.com")
            compose.waitFor("Your profile")
            compose.type("Mobile", "01811000001")
            compose.tap("Save")
            compose.tap("Settings and Profile")
            compose.waitFor("Invitations to work")
            compose.tap("Accept")
            // The work tab comes once the work summary holds the seat (it shows also while the summary loads, and goes again).
            compose.waitUntil(20_000) { MyWork.summary.value.staffOf.isNotEmpty() }
            compose.tap("My Work")
            compose.waitFor("Staff · Counter")
            compose.tap("Green Pharmacy")
            compose.waitFor("Counter sale")
            // The pharmacy's online orders are the seat's shop's, not "You have no pharmacy".
            compose.tap("Online orders")
            compose.waitFor("No orders here")
            assertFalse(compose.has("You have no pharmacy"))
            // The counter sells from the seat's shop's shelf.
            compose.tap("Counter sale")
            compose.type("Search medicine or scan", "nap")
            compose.waitFor("Napa")
            assertFalse(compose.has("You have no pharmacy"))
        }
        work.signIn("owner@example.com")
        runBlocking {
            val list = StaffApi.list("pharmacy", shop)
            assertEquals(helper, list.members.single().uid)
            assertTrue(removeStaff(list.members.single()).members.isEmpty())
            // A blood bank names its owner "uid" (BloodBanks.kt).
            work.server.state.table("banks")["b1"] = JSONObject().put("id", "b1").put("uid", work.signIn("owner@example.com")).put("name", "City Bank")
            assertTrue(StaffApi.list("bloodbank", "b1").members.isEmpty())
        }
    }
}
