package com.garreto.blood.blood

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.back
import com.garreto.blood.chooseArea
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.tr
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import com.garreto.blood.listings.ListingText
import com.garreto.blood.work.report.ReportApi
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Blood banks from the app's start: the owner's stock, offers on requests and camps; a patient finds a bank and calls it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BloodBankTest {
    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule(blood.main)

    private val cox = Districts.ALL.single { it.en == "Coxsbazar" }
    private val day = 86_400_000L
    private fun t(en: String) = tr(en, en)

    /** Karim's bank in Cox's Bazar, listed by its owner (its form wants photos) and approved by the admin; answers its id. */
    private fun listedBank(): String {
        blood.signIn("bank@example.com", JSONObject().put("name", "Karim").put("phone", "01711000004"))
        runBlocking {
            BloodBanks.save(BloodBank("", "Sadar Blood Bank", "private", "01711000004", cox.bn, null, "Hospital Road", true, "", "", true,
                listOf("whole_blood"), licenseNo = "L-12"))
        }
        return blood.table("banks").values.single().put("status", "approved").getString("id")
    }

    /** Mina's open B+ request in Cox's Bazar; answers its id. */
    private fun minasRequest(): String {
        blood.signIn("mina@example.com", JSONObject().put("name", "Mina").put("phone", "01711000001"))
        return runBlocking {
            RequestRepository.create(BloodRequest(requesterName = "Mina", patientGroup = "B+", bags = 2, hospital = "Sadar Hospital",
                placeName = cox.bn, lat = cox.lat, lng = cox.lng, neededByMillis = Rules.todayUtcMidnight() + 2 * day), "01711000001")
        }
    }

    @Test
    fun theOwnerKeepsStockOffersAndHoldsACamp() {
        val bank = listedBank()
        val request = minasRequest()
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea("Coxsbazar")
            compose.signIn(blood, "bank@example.com")
            compose.tap(t("My Work"))
            compose.tap("Sadar Blood Bank")
            // Four bags of B+ and one of O-: the stock says the bank has B+ and is low on O-.
            compose.waitFor(CountText.fieldLabel("B+"))
            compose.type(CountText.fieldLabel("B+"), "4")
            compose.type(CountText.fieldLabel("O-"), "1")
            compose.tap(t("Save stock"))
            compose.waitUntil(20_000) { blood.table("banks").getValue(bank).optJSONObject("stock")?.optString("O-") == "low" }
            assertEquals("have", blood.table("banks").getValue(bank).getJSONObject("stock").getString("B+"))
            // The page's head, refreshed, tells when the stock was given.
            compose.tap(t("Refresh"))
            compose.waitFor(t("Stock updated"))
            // The bank tells Mina it has her blood.
            compose.tap(t("Blood requests"))
            compose.tap("Sadar Hospital")
            compose.tap(t("We have it"))
            compose.waitUntil(20_000) { blood.table("bankOffers")["$bank|$request"]?.optString("kind") == "have" }
            compose.tap(t("Back"))

            // A camp: the place is required.
            compose.tap(t("Camps"))
            compose.tap(t("New camp"))
            compose.tap("Save")
            compose.waitFor(CampText.noPlace())
            compose.type(CampText.place(), "Laboni Point")
            compose.tap("A+")
            compose.tap("AB-")
            compose.tap("Save")
            // The camp in the list (the place field shows the typed words at once).
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("Laboni Point") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        }
        // The bank's nearby requests are those near its district, each with how far it is.
        assertEquals(0.0, runBlocking { BankOffersApi.near(bank) }.single().km!!, 1.0)
        val camp = blood.table("camps").values.single()
        assertEquals(bank, camp.getString("bankId"))
        assertEquals("[\"A+\",\"AB-\"]", camp.getJSONArray("groups").toString())
    }

    @Test
    fun aPatientFindsABankAndCallsIt() {
        val bank = listedBank()
        runBlocking { BankCounts.save(bank, emptyMap(), mapOf("B+" to 4)) }
        val request = minasRequest()
        blood.signIn("bank@example.com")
        runBlocking { BankOffersApi.offer(bank, request) }
        blood.table("banks").getValue(bank).put("stockUpdatedAt", System.currentTimeMillis() - 3 * day)
        // Its hours begin in two hours' time: it is closed now.
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        blood.table("banks").getValue(bank).put("open24", false).put("openAt", "%02d:00".format((hour + 2) % 24)).put("closeAt", "%02d:00".format((hour + 5) % 24))
        FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea("Coxsbazar")
            compose.signIn(blood, "mina@example.com")
            // The bank's page from the Services tab, and a call to it.
            compose.tap(t("Services"))
            compose.tap(t("Blood bank"))
            compose.waitFor(ListingText.open(false))
            compose.tap("Sadar Blood Bank")
            compose.tap(t("Call"))
            compose.waitUntil(20_000) { blood.table("banks").getValue(bank).optInt("calls") == 1 }
            // Mina's own request shows the bank's answer, with its call.
            compose.back()
            compose.tap(t("Home"))
            compose.tap("Sadar Hospital")
            compose.waitFor(t("Got blood, close"))
            compose.waitFor(OfferText.openNow(false))
            // Once the app knows the bank takes app calls too, its "Call" opens a menu (before, the button dials at once).
            compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("contact_call")).fetchSemanticsNodes().isNotEmpty() }
            compose.tap(t("Call"))
            compose.tap(t("Phone call"))
            compose.waitUntil(20_000) { blood.table("banks").getValue(bank).optInt("calls") == 2 }
        }
        assertTrue(runBlocking { BloodBanks.near(cox.bn, null, false, group = "B+") }.single().extras.stockStale())
        // "Open now" leaves the closed bank out; the bank's phone figures count Mina once for her two calls.
        assertTrue(runBlocking { BloodBanks.near(cox.bn, null, false, openNow = true) }.isEmpty())
        blood.signIn("bank@example.com")
        assertEquals(1, runBlocking { ReportApi.load("biz_phone_log", JSONObject().put("kind", "bloodbank").put("bizId", bank), null) }.optInt("callers"))
    }
}
