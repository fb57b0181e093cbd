package com.garreto.blood.blood

import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.chooseArea
import com.garreto.blood.has
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home for the chosen area: the open requests near it, the live urgent appeals of its district, the camps coming up. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeFeedTest {
    private fun t(en: String) = tr(en, en)

    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule(blood.main)

    @Test
    fun homeShowsNearbyRequestsEmergenciesAndCamps() {
        val cox = Districts.ALL.single { it.en == "Coxsbazar" }
        val dhaka = Districts.ALL.single { it.en == "Dhaka" }
        val day = 86_400_000L
        // A patient in Cox's Bazar asks for blood; a club there holds a camp; the admin sends an appeal for the district.
        blood.signIn("mina@example.com", JSONObject().put("name", "Mina"))
        runBlocking {
            RequestRepository.create(BloodRequest(requesterName = "Mina", patientGroup = "B+", bags = 2, hospital = "Sadar Hospital",
                placeName = cox.bn, lat = cox.lat, lng = cox.lng, neededByMillis = Rules.todayUtcMidnight() + 2 * day), "01711000001")
            BloodBanks.save(BloodBank("", "Sandhani Club", "org", "01711000003", cox.bn, null, "Medical College", true, "", "", true, listOf("donate_here")))
            CampsApi.save(null, BloodBanks.mine().single().id, CampsApi.today() + 2 * day, "09:00", "14:00", "Laboni Point", cox.bn, null, listOf("B+"), "")
            // The club's camp in Dhaka is not near Cox's Bazar.
            CampsApi.save(null, BloodBanks.mine().single().id, CampsApi.today() + day, "09:00", "14:00", "Dhanmondi Lake", dhaka.bn, null, listOf("B+"), "")
        }
        blood.table("emergencies")["e1"] = JSONObject().put("id", "e1").put("hospitalName", "Cox's Bazar Medical College")
            .put("district", cox.bn).put("contactPhone", "01711000009").put("note", "").put("groups", JSONObject().put("B+", 2))
            .put("endsAt", System.currentTimeMillis() + day).put("comers", JSONObject())
        val rafi = blood.signIn("rafi@example.com", JSONObject().put("name", "Rafi").put("phone", "01811000002").put("bloodGroup", "B+")
            .put("birthDateMillis", 631152000000L).put("weightKg", 60))
        FirebaseAuth.getInstance().signOut()

        startApp().use {
            compose.chooseArea("Coxsbazar")
            // Guests see the appeal too.
            compose.waitFor("Cox's Bazar Medical College")
            compose.signIn(blood, "rafi@example.com")
            compose.waitFor("Sadar Hospital")
            // The donor answers the appeal: coming, then donated, and the card says where it stands.
            compose.tap(t("I'm coming"))
            compose.waitFor(t("You're coming — thank you! Please bring your ID."))
            compose.tap(t("I donated"))
            compose.waitFor(t("You donated — thank you!"))
            assertEquals("donated", blood.table("emergencies").getValue("e1").getJSONObject("comers").getJSONObject(rafi).getString("status"))
            // The last donation is the day, as the app keeps days (UTC midnight of the phone's date), not the moment.
            assertEquals(Rules.todayUtcMidnight(), blood.server.state.users.getValue(rafi).profile.getLong("lastDonationMillis"))
            // The donor says they will go to the camp, and opens it.
            compose.tap(CampText.go())
            compose.waitUntil(20_000) { blood.table("camps").values.any { it.getJSONArray("going").toString().contains(rafi) } }
            assertFalse(compose.has("Dhanmondi Lake"))
            compose.tap("Laboni Point")
            // Someone else's camp: the page offers a report, not the owner's cancel.
            compose.waitFor(CampText.report())
            assertFalse(compose.has(CampText.cancelCamp()))
        }
    }
}
