package com.garreto.blood.blood

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.MainActivity
import com.garreto.blood.account.LoginGate
import com.garreto.blood.chooseArea
import com.garreto.blood.has
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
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

/** Joining an organisation by its https link, from the app's start: the donor asks on the join screen, the club takes them in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class OrgMembershipTest {
    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule(blood.main)

    private fun t(en: String) = tr(en, en)

    @Test
    fun joinByLinkAndBeTakenIn() {
        val cox = Districts.ALL.single { it.en == "Coxsbazar" }
        blood.signIn("club@example.com", JSONObject().put("name", "Karim").put("phone", "01711000003"))
        val (orgId, code) = runBlocking {
            BloodBanks.save(BloodBank("", "Sandhani Club", "org", "01711000003", cox.bn, null, "Medical College", true, "", "", true,
                listOf("donate_here")))
            val id = BloodBanks.mine().single().id
            id to OrgApi.link(id)
        }
        blood.table("banks").getValue(orgId).put("status", "approved")
        val rafi = blood.signIn("rafi@example.com", JSONObject().put("name", "Rafi").put("phone", "01811000002").put("bloodGroup", "O+"))
        // Nobody is signed in on Rafi's phone.
        FirebaseAuth.getInstance().signOut()
        LoginGate.uid.value = null

        // Rafi taps the club's link: the join screen asks a guest to log in first.
        val app = ApplicationProvider.getApplicationContext<Application>()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(OrgApi.joinUrl(code))).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.chooseArea("Coxsbazar")
            compose.tap(OrgText.join())
            compose.type(TitleCase.ui("Email"), "rafi@example.com")
            compose.tap(TitleCase.ui("Send code"))
            // The code field shows once the server has sent the code.
            compose.waitFor(TitleCase.ui("6-digit code"))
            compose.type(TitleCase.ui("6-digit code"), blood.code("Login code for rafi@example.com"))
            compose.tap(TitleCase.ui("Log in"))
            // The gate closes once the profile is in; the page then offers the member's Join.
            compose.waitUntil(20_000) { com.garreto.blood.account.LoginGate.pending.value == null }
            compose.tap(OrgText.join())
            compose.waitUntil(20_000) { blood.table("orgMembers")["$orgId|$rafi"]?.optString("status") == "requested" }
        }

        // The club takes him in from its work page.
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.signIn(blood, "club@example.com")
            compose.tap(t("My Work"))
            compose.tap("Sandhani Club")
            // A club keeps no blood: its head tells of no stock.
            compose.waitFor(t("Member donors"))
            assertFalse(compose.has(t("Stock not given yet")))
            compose.tap(t("Member donors"))
            compose.tap(t("Requests to join"))
            compose.waitFor("Rafi")
            compose.tap(OrgText.take())
            compose.waitUntil(20_000) { blood.table("orgMembers")["$orgId|$rafi"]?.optString("status") == "active" }
        }
        blood.signIn("rafi@example.com")
        assertEquals("active", runBlocking { OrgApi.memberships() }.single().status)
    }
}
