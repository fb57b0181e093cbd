package com.garreto.blood.blood

import com.garreto.blood.home.OngoingText
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.account.GuestApi
import com.garreto.blood.account.tick
import com.garreto.blood.chooseArea
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.tr
import com.garreto.blood.has
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A blood request from both sides, from the app's start: the requester posts and manages it, a donor answers it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BloodRequestTest {
    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule(blood.main)

    private val cox = Districts.ALL.single { it.en == "Coxsbazar" }
    private fun t(en: String) = tr(en, en)

    /** Mina's open request in Cox's Bazar, posted through the app's repository; answers its id. */
    private fun posted(): String {
        blood.signIn("mina@example.com", JSONObject().put("name", "Mina").put("phone", "01711000001"))
        return runBlocking {
            RequestRepository.create(BloodRequest(requesterName = "Mina", patientGroup = "B+", bags = 2, hospital = "Sadar Hospital",
                placeName = cox.bn, lat = cox.lat, lng = cox.lng, neededByMillis = Rules.todayUtcMidnight() + 2 * 86_400_000L), "01711000001")
        }
    }

    /** Signs [email] in from Home, as the header's login does, and keeps the profile form's saved name and number. */
    private fun logIn(email: String) {
        compose.signIn(blood, email)
    }

    @Test
    fun postEditAndCloseARequest() {
        blood.signIn("mina@example.com", JSONObject().put("name", "Mina").put("phone", "01711000001"))
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea("Coxsbazar")
            logIn("mina@example.com")
            compose.tap(t("Need blood"))
            // Nothing chosen yet: the form says what is missing.
            compose.tap(t("Post request"))
            compose.waitFor(t("Choose the patient's blood group"))
            compose.tap("B+")
            compose.tap("2")
            compose.type(t("Hospital"), "Sadar Hospital")
            compose.tap(t("Choose the area"))
            compose.tap("Coxsbazar")
            // Needed on the 15th of next month, at the time the clock offers.
            compose.onNodeWithTag("needed_date").performScrollTo().performClick()
            compose.tap("Change to next month")
            compose.tap(YearMonth.now(ZoneOffset.UTC).plusMonths(1).atDay(15).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)))
            compose.tap("OK")
            compose.tap(t("Pick the time"))
            compose.tap("OK")
            compose.type(t("Note (optional)"), " Please come early ")
            compose.tap(t("Post request"))
            compose.waitFor(t("Got blood, close"))
            val row = blood.table("requests").values.single()
            assertEquals("B+", row.getString("patientGroup"))
            assertEquals(2, row.getInt("bags"))
            assertEquals("01711000001", row.getString("requesterPhone"))
            assertEquals("Please come early", row.getString("note"))

            // One bag more.
            compose.tap(t("Edit"))
            // The form first ("3" alone would take any words with a 3 on the request's page), with the saved phone's
            // field: it comes in late and moves Save changes down, out of a finger's reach.
            compose.waitFor("Contact phone")
            compose.tap("3")
            compose.tap("Save changes")
            compose.waitFor(t("3 bags"))
            assertEquals(3, row.getInt("bags"))

            // All three bags came: the request closes, and can be opened again.
            compose.tap(t("Got blood, close"))
            repeat(3) { if (!compose.has("3 / 3")) compose.tap("+") }
            compose.tap(t("Close"))
            compose.waitFor(t("Closed by mistake? Open again"))
            assertEquals(3, row.getInt("bagsReceived"))
            assertEquals("closed", row.getString("status"))
        }
    }

    @Test
    fun aDonorOffersAndTheRequesterConfirms() {
        val id = posted()
        val rafi = blood.signIn("rafi@example.com", JSONObject().put("name", "Rafi").put("phone", "01811000002"))
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea("Coxsbazar")
            logIn("rafi@example.com")
            // Not a donor yet: Home asks for the donor's details first.
            compose.tap(t("Become a donor"))
            compose.waitFor(t("Donor details"))
            compose.tap("B+")
            compose.tap(t("Birth date"))
            compose.tap("OK")
            compose.type(t("Weight (kg)"), "65")
            compose.tick(t("I have never donated"))
            compose.tap("Save")
            compose.waitUntil(20_000) { !compose.has(t("Donor details")) }
            compose.tap("Sadar Hospital")
            compose.tap(t("I'm eligible — I'll donate"))
            compose.tap(t("Yes, I'll donate"))
            compose.waitUntil(20_000) { blood.table("responses")["$id|$rafi"]?.optString("status") == "accepted" }
            // Having said yes, the donor may see the requester's number.
            compose.waitFor("01711000001")
        }
        assertEquals("B+", blood.server.state.users.getValue(rafi).profile.getString("bloodGroup"))

        // The requester opens the app again, sees who answered and confirms them.
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            logIn("mina@example.com")
            // Her request on Home's Ongoing card: the open requests listed before she logged in were a guest's, her own among them.
            compose.waitFor(OngoingText.stepOf(3))
            compose.tap("Blood request · B+ · Sadar Hospital")
            compose.waitFor("Rafi")
            compose.tap(t("Confirm"))
            compose.waitUntil(20_000) { blood.table("responses").getValue("$id|$rafi").optBoolean("confirmed") }
        }
    }

    @Test
    fun guestSeesOpenRequests() {
        val id = posted()
        FirebaseAuth.getInstance().signOut()
        val (r, km) = runBlocking { GuestApi.nearbyRequests(cox.lat, cox.lng, 10) }.single()
        assertEquals(id, r.id)
        assertEquals("B+", r.patientGroup)
        assertEquals(0.0, km, 1.0)
    }

    @Test
    fun emergencyComingThenGave() = runBlocking {
        val uid = blood.signIn("rafi@example.com", JSONObject().put("bloodGroup", "B+").put("district", "Dhaka"))
        val id = "e1"
        blood.table("emergencies")[id] = JSONObject().put("id", id).put("hospitalName", "DMCH").put("district", "Dhaka")
            .put("contactPhone", "01711000009").put("note", "").put("groups", JSONObject().put("B+", 2))
            .put("endsAt", System.currentTimeMillis() + 86_400_000L).put("comers", JSONObject())
        val appeal = Emergencies.active().first.single()
        assertTrue(appeal.canCome)
        Emergencies.respond(id, "coming")
        assertEquals("coming", Emergencies.active().first.single().myStatus)
        // Once the appeal is over, the donor is asked whether they gave.
        blood.table("emergencies").getValue(id).put("endsAt", System.currentTimeMillis() - 1)
        assertEquals(id, Emergencies.active().second.single().id)
        Emergencies.donated(id, true)
        assertEquals("donated", blood.table("emergencies").getValue(id).getJSONObject("comers").getJSONObject(uid).getString("status"))
    }
}
