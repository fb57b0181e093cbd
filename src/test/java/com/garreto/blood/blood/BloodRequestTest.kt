package com.garreto.blood.blood

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.account.GuestApi
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.tr
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A blood request from both sides: the requester posts and manages it, a donor answers it. */
@RunWith(AndroidJUnit4::class)
class BloodRequestTest {
    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val tomorrow = Rules.todayUtcMidnight() + 86_400_000L
    private val donor = JSONObject().put("name", "Rafi").put("phone", "01811000002").put("bloodGroup", "B+")
        .put("lat", 23.81).put("lng", 90.41).put("maxKm", 10)

    private fun t(en: String) = tr(en, en)
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Taps [text] in the screen's scrolling body once no other action keeps it disabled. */
    private fun tap(text: String) {
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** Taps the top bar's [label] icon once no action keeps it disabled. */
    private fun tapIcon(label: String) {
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription(label) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(label).performClick()
    }

    /** The requester posts through the form's own submit; answers the new id. */
    private fun post(ownerUid: String): String {
        var created: String? = null
        val err = mutableStateOf<String?>(null)
        runBlocking {
            submitNewRequest(
                mutableStateOf(false), ownerUid, Profile(name = "Mina"), 23.8, 90.4, 10, 30, "01711000001",
                mutableStateOf("B+"), mutableStateOf("whole_blood"), mutableIntStateOf(2), mutableStateOf("dhaka medical"),
                mutableStateOf("Dhaka"), mutableLongStateOf(tomorrow), mutableStateOf(true), mutableStateOf(false),
                mutableStateOf(" Please come early "), { created = it }, err,
            )
        }
        assertNull(err.value)
        return created!!
    }

    @Test
    fun postAndManageARequest() {
        val donorUid = blood.signIn("rafi@example.com", donor)
        val ownerUid = blood.signIn("mina@example.com", JSONObject().put("name", "Mina"))
        val id = post(ownerUid)
        val row = blood.table("requests").getValue(id)
        assertEquals("B+", row.getString("patientGroup"))
        assertEquals("01711000001", row.getString("requesterPhone"))
        assertEquals("Please come early", row.getString("note"))
        // Posting notifies the donors around at once.
        assertTrue("$id|$donorUid" in blood.table("notified"))

        blood.signIn("rafi@example.com")
        runBlocking { respondRequest(id, Profile(), {}) }
        blood.signIn("mina@example.com")
        // The wait before notifying again is over.
        row.put("nextNotifyAt", System.currentTimeMillis() - 1)

        var left = false
        compose.setContent { MyRequestDetailScreen(id, onBack = { left = true }) }
        tap(t("Confirm"))
        compose.waitUntil(20_000) { blood.table("responses").getValue("$id|$donorUid").optBoolean("confirmed") }

        tap(ReachText.notifyAgain())
        compose.waitUntil(20_000) { shows(ReachText.noneNew()) }
        assertEquals(2, row.getInt("notifyRounds"))

        // One bag more; the donor who agreed is told of the change.
        tapIcon(t("Edit"))
        compose.waitUntil(20_000) { shows("Save changes") }
        compose.onNodeWithTag("bags_3").performScrollTo().performClick()
        tap("Save changes")
        compose.waitUntil(20_000) { shows("Saved. 1 donor(s) were notified.") }
        // The reloaded request holds the new count before the close dialog takes it.
        compose.waitUntil(20_000) { shows(t("3 bags")) }
        assertEquals(3, row.getInt("bags"))

        // All three bags came: the request closes, and can be opened again within the hour.
        tap(t("Got blood, close"))
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText(t("Close")).performClick()
        compose.waitUntil(20_000) { shows(t("Closed by mistake? Open again")) }
        assertEquals(3, row.getInt("bagsReceived"))
        tap(t("Closed by mistake? Open again"))
        compose.waitUntil(20_000) { row.optString("status") == "open" }
        // Delete waits until the reopen has finished.
        tapIcon(t("Delete"))
        compose.onNodeWithText(t("Delete")).performClick()
        compose.waitUntil(20_000) { left }
        assertEquals("deleted", row.getString("status"))
    }

    @Test
    fun answerAsADonorThenReport() {
        val ownerUid = blood.signIn("mina@example.com", JSONObject().put("name", "Mina"))
        val id = post(ownerUid)
        val donorUid = blood.signIn("rafi@example.com", donor)
        val me = Profile(name = "Rafi", phone = "01811000002", bloodGroup = "B+",
            birthDateMillis = System.currentTimeMillis() - 30L * 365 * 86_400_000L, weightKg = 65)
        var changed: Profile? = null
        compose.setContent { RequestDetailScreen(id, me, onBack = {}, onProfileChanged = { changed = it }) }
        tap(t("I'm eligible — I'll donate"))
        compose.onNodeWithText(t("Yes, I'll donate")).performClick()
        compose.waitUntil(20_000) { changed != null }
        assertEquals(listOf(id), changed!!.commitments)
        assertEquals("accepted", blood.table("responses").getValue("$id|$donorUid").getString("status"))
        // Having said yes, the donor may see the requester's number.
        assertEquals("Mina" to "01711000001", runBlocking { RequestRepository.requesterContact(id) })
        compose.waitUntil(20_000) { shows("01711000001") }

        tap(t("I donated"))
        compose.waitUntil(20_000) { blood.table("responses").getValue("$id|$donorUid").optBoolean("donorMarked") }

        tapIcon(t("Report"))
        compose.onNodeWithText(t("Report")).performClick()
        compose.waitUntil(20_000) { "$id|$donorUid" in blood.table("request_reports") }
    }

    @Test
    fun guestSeesOpenRequests() {
        val id = post(blood.signIn("mina@example.com", JSONObject().put("name", "Mina")))
        FirebaseAuth.getInstance().signOut()
        val (r, km) = runBlocking { GuestApi.nearbyRequests(23.8, 90.4, 10) }.single()
        assertEquals(id, r.id)
        assertEquals("B+", r.patientGroup)
        assertEquals(0.0, km, 0.01)
    }

    @Test
    fun emergencyComingThenGave() = runBlocking {
        val uid = blood.signIn("rafi@example.com", JSONObject(donor.toString()).put("district", "Dhaka"))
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
