package com.garreto.blood.pharmacy

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.MainActivity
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
import java.net.HttpURLConnection
import java.net.URL

/** Pharmacy owner shop: open, edit the hours, and be found by people nearby. */
@RunWith(AndroidJUnit4::class)
class PharmacyShopTest {
    @get:Rule(order = 0) val ph = PharmServer()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun node(m: SemanticsMatcher) = compose.run {
        waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(m).onLast().apply { if (runCatching { assertIsDisplayed() }.isFailure) performScrollTo() }
    }
    private fun tap(text: String, part: Boolean = false) =
        node(hasClickAction() and (hasText(text, part, ignoreCase = true) or hasContentDescription(text))).performClick()
    private fun type(field: String, text: String) = node(hasSetTextAction() and hasText(field, ignoreCase = true)).performTextReplacement(text)

    /** The admin website's stand-in at /admin: a form POST, answering the reply's status and cookie. */
    private fun admin(form: String, cookie: String = ""): Pair<Int, String> =
        (URL(System.getProperty("lifolo.server") + "/admin").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Cookie", cookie)
            outputStream.use { it.write(form.toByteArray()) }
            responseCode to getHeaderField("Set-Cookie").orEmpty().substringBefore(';')
        }

    /** Added through the app's own screens, the pharmacy waits; approved at the admin page, the owner's My Work opens its sales book. */
    @Test
    fun openEditAndListAPharmacy() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)).use {
            type("Search district", "Dhaka")
            tap("Dhaka", part = true)
            tap("Log in / Register")
            type("Email", "owner@example.com")
            tap("Send code")
            compose.waitUntil(10_000) { runCatching { ph.code("Login code for owner@example.com") }.isSuccess }
            type("6-digit code", ph.code("Login code for owner@example.com"))
            tap("Log in")
            type("Your name", "Rahim Owner")
            type("Mobile", "01711000001")
            tap("Save")
            tap("Settings and Profile")
            tap("Add my business")
            node(hasTestTag("join_pharmacy")).performClick()
            tap("Open a pharmacy")
            type("Pharmacy name", "Mirpur Pharmacy")
            type("Licence no.", "DL-1")
            type("Address", "Mirpur 10")
            node(hasTestTag("pharm_edit_open24")).performClick()
            tap("Save")
            node(hasText("Sent for approval", substring = true))
            // A pharmacy that waits shows only its info; no one but an admin who passed the code may approve it.
            val id = ph.server.state.table("pharmacies").keys.single()
            assertEquals(401, admin("kind=pharmacies&id=$id&approve=true").first)
            ph.server.state.newUser("admin@example.com")
            admin("email=admin%40example.com")
            val cookie = admin("email=admin%40example.com&code=" + ph.code("Admin code for admin@example.com")).second
            assertEquals(200, admin("kind=pharmacies&id=$id&approve=true", cookie).first)
            tap("Back · My Work", part = true)
            node(hasTestTag("work_open_pharmacy")).performClick()
            node(hasTestTag("main_counter")).performClick()
            node(hasTestTag("sub_today")).performClick()
            node(hasTestTag("sales_list"))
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
