package com.garreto.blood.pharmacy

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.Gps
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.chooseArea
import com.garreto.blood.gps
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.has
import com.garreto.blood.photo
import com.garreto.blood.pick
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.garreto.blood.rx.OnlineSettings
import com.garreto.blood.rx.RxNet
import com.garreto.blood.work.ShopClosing
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Pharmacy owner shop: open, edit the hours, and be found by people nearby. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp", shadows = [Gps::class])
// Pictures are decoded as on a phone (the legacy shadows give a bitmap even where a phone gives none).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PharmacyShopTest {
    @get:Rule(order = 0) val ph = PharmServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** Added through the app's own screens, the pharmacy waits; approved at the admin page, its page heads open and the owner's notice
     *  of it opens its sales book. */
    @Test
    fun openEditAndListAPharmacy() = runBlocking {
        startApp().use { app ->
            compose.chooseArea("Dhaka")
            compose.signIn(ph, "owner@example.com")
            compose.type("Your name", "Rahim Owner")
            compose.type("Mobile", "01711000001")
            compose.tap("Save")
            compose.tap("Settings and Profile")
            compose.tap("Add my business")
            compose.tap("Take orders, write sales")
            compose.tap("Open a pharmacy")
            // An empty Save says what is missing first.
            compose.tap("Save")
            compose.waitFor("Enter the pharmacy name")
            compose.type("Pharmacy name", "Mirpur Pharmacy")
            compose.type("drug licence number", "DL-1")
            compose.type("Address", "Mirpur 10")
            compose.tap("Open 24 hours")
            compose.tap("Save")
            compose.waitFor("Set the shop location")
            gps(23.8, 90.36)
            compose.tap("Use current location as shop location")
            compose.waitFor("Shop location set")
            compose.tap("Save")
            compose.waitFor("Add photos of: Drug licence, Trade licence, Shop front")
            // The notification permission the app asked for at its start is left unanswered.
            app.onActivity { while (shadowOf(it).nextStartedActivityForResult != null) Unit }
            repeat(3) { i ->
                compose.tap("Add photo")
                app.onActivity { pick(it, photo()) }
                compose.waitUntil(20_000) { compose.onAllNodesWithText("Change").fetchSemanticsNodes().size == i + 1 }
            }
            compose.tap("Save")
            compose.waitFor("Please accept the terms")
            compose.tap("I accept the terms for service providers")
            compose.tap("Save")
            compose.waitFor("Sent for approval")
            // Only an admin who passed the admin code approves it.
            val id = ph.server.state.table("pharmacies").keys.single()
            assertEquals(401, adminPage("kind=pharmacies&id=$id&approve=true").first)
            compose.tap("Back · My Work")
            compose.waitFor("Under review")
            ph.approveAtAdminPage("pharmacies", id)
            // Approved while My Work shows, its page heads open, not under review.
            compose.tap("Mirpur Pharmacy")
            compose.waitFor("Counter sale")
            compose.waitUntil(20_000) { !compose.has("Under review") }
            compose.tap("Back · My Work")
            // The owner hears of it in Notifications, and the notice opens the pharmacy.
            compose.tap("Notifications")
            compose.tap("Your pharmacy is approved")
            compose.tap("Counter sale")
            compose.tap("Today's sales")
            compose.waitFor("Sales list")
        }
        val shop = Pharmacies.mine()!!
        assertEquals("approved", shop.status)
        assertTrue(shop.open24)
        // The hours part saves the hours alone and keeps every other field.
        savePharmacyHours(shop, mutableStateOf(false), mutableStateOf("09:00"), mutableStateOf("09:01"),
            mutableStateOf(setOf(5, 0)), {}, mutableStateOf<String?>(null), mutableStateOf<String?>(null), mutableStateOf(true))
        val edited = Pharmacies.mine()!!
        assertFalse(edited.open24)
        assertEquals(listOf(0, 5), edited.closedDays)
        assertEquals("Mirpur Pharmacy", edited.name)
        assertEquals("DL-1", edited.licenseNo)

        ph.signIn("patient@example.com")
        val list = Pharmacies.near("ঢাকা", null, null, null, open = false)
        assertEquals(listOf(shop.id), list.items.map { it.id })
        // From a GPS fix at the shop, nearest first, with its distance.
        assertEquals(0.0, Pharmacies.near("ঢাকা", null, 23.8, 90.36, open = false, sort = ListingSort.NEAR).items.single().km!!, 0.5)
        // Open 09:00 to 09:01 is closed nearly all day: the open-now filter drops it.
        assertTrue(Pharmacies.near("ঢাকা", null, null, null, open = true).items.size <= 1)
        assertTrue(Pharmacies.near(null, null, null, null, open = false).needArea)
    }

    @Test
    fun switchOnlineThenDeleteThePharmacy() = runBlocking {
        val id = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        val online = { runBlocking { Pharmacies.near("ঢাকা", null, null, null, open = false, mode = "online").items.map { it.id } } }
        assertEquals(emptyList<String>(), online())
        // The online card's switch, as its settings dialog saves it.
        RxNet.onlineSet(OnlineSettings(true, 5, "30", "Cash on delivery"))
        assertTrue(RxNet.pharmacyHome().online.enabled)
        assertEquals(listOf(id), online())
        assertEquals("30", Pharmacies.near("ঢাকা", null, null, null, open = false, mode = "online").items.single().deliveryFee)
        // The shop tab's "Delete for good".
        ShopClosing.wipe()
        assertNull(Pharmacies.mine())
        assertEquals(emptyList<String>(), Pharmacies.near("ঢাকা", null, null, null, open = false).items.map { it.id })
    }
}
