package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.back
import com.garreto.blood.has
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import androidx.compose.ui.test.junit4.ComposeTestRule
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config

/** Home care: a doctor who visits homes is found, asked, agrees, closes the visit, and is rated. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class HomeCareTest {
    @get:Rule(order = 0) val doc = DoctorServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** From the Appointment tab's home care, the patient finds the doctor who visits Savar and asks for a check-up
     *  (the health consent first); the doctor agrees, closes the visit with the fee and its receipt, and the patient rates it. */
    @Test
    fun findBookAgreeCloseAndRate() = runBlocking {
        val doctor = doc.signIn("doctor@example.com")
        doc.server.state.table("badges")[doctor] = JSONObject().put("type", "doctor").put("status", "approved")
        compose.startSignedIn(doc, "doctor@example.com").use {
            compose.turnHomeVisitsOn("My chamber", "Medicine", "Check-up at home")
            compose.tap("← Home care")
            compose.type("৳", "500")
            compose.tap("Save")
            compose.waitUntil(20_000) { doc.server.state.table("homeFees").isNotEmpty() }
        }

        compose.startSignedIn(doc, "patient@example.com").use {
            compose.tap("Appointment")
            compose.tap("Arrange home care")
            compose.tap("Ask for a visit")
            compose.tap("I agree")
            compose.waitUntil(20_000) { !compose.has("Your health information") }
            compose.tap("Check-up at home")
            compose.type("Address", "House 1, Road 2")
            compose.tap("Send request")
            compose.waitUntil(20_000) { doc.server.state.table("homeBookings").isNotEmpty() }
        }
        val asked = HomeBookApi.mine().single()
        assertEquals("requested", asked.status)
        assertEquals(500.0, asked.totalOrSum, 0.0)

        doc.signIn("doctor@example.com")
        val request = HomeBookApi.page("new").items.single()
        // The address reaches the doctor only after "yes".
        assertNull(request.address)
        var changed: Pair<String?, String?>? = null
        coroutineScope {
            answer(this, mutableStateOf(false), mutableStateOf(null), mutableStateOf(null), mutableStateOf(""), request, ctx,
                { s, id -> changed = s to id }, true)
        }
        assertEquals("agreed" to request.id, changed)
        val agreed = HomeBookApi.page("agreed").items.single()
        assertEquals("House 1, Road 2", agreed.address)
        var closed = false
        coroutineScope {
            sendDone(agreed, true, "500", this, mutableStateOf(false), mutableStateOf(listOf("Check-up at home" to "500")), mutableStateOf(null),
                mutableStateOf(""), mutableStateOf(""), mutableStateOf(""), mutableStateOf("cash"), false, ctx) { closed = true }
        }
        assertTrue(closed)

        doc.signIn("patient@example.com")
        val done = HomeBookApi.mine().single()
        assertEquals("done", done.status)
        assertEquals(500.0, done.amountTaken!!, 0.0)
        // The visit's receipt, paid with what was taken.
        assertEquals(500.0, InvoiceApi.get(done.invoiceId!!).paid, 0.0)
        assertTrue(done.canRate)
        var rated = false
        submitHomeRate(done, mutableIntStateOf(5), mutableStateOf("Kind and on time"), ctx, { rated = true },
            mutableStateOf(null), mutableStateOf(false))
        assertTrue(rated)
        assertTrue(HomeBookApi.mine().single().rated)

        // Rated again from the list after a call, "I got the service" left off: no service is claimed.
        HomeCare.contact(doctor)
        compose.startSignedIn(doc, "patient@example.com").use {
            compose.tap("Appointment")
            compose.tap("Arrange home care")
            compose.tap("Rate")
            compose.tap("3")
            compose.tap("Submit")
            compose.waitUntil(20_000) { doc.server.state.table("homeRatings").values.single().optInt("rating") == 3 }
        }
        assertFalse(doc.server.state.table("homeRatings").values.single().optBoolean("served"))
    }
}

/** From My Work's [hub] > Settings the worker names a [specialty], then turns home visits on in Home Care: [service]
 *  on every day around the clock in Savar (Dhaka), the phone, a visit fee and the safety rules, and saves. */
internal fun ComposeTestRule.turnHomeVisitsOn(hub: String, specialty: String, service: String) {
    tap("My Work")
    tap(hub)
    tapBusinessSettings()
    tap("Profile")
    tap(specialty)
    back()
    tap("Home Care")
    tap("I visit patients at home")
    tap("Where you go")
    tap(service)
    listOf("Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri").forEach { tap(it) }
    type("From", "00:00")
    type("To", "23:59")
    tap("Choose")
    tap("Dhaka")
    tap("Savar")
    type("Phone for home visits", "01711000000")
    type("Visit fee", "500")
    tap("I follow the home-visit safety rules")
    tap("Save")
    waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Saved." }
}
