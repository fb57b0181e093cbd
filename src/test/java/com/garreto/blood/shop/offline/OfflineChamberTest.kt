/*
 * Covers a doctor's chamber working offline. The first test runs inside onMain, because the
 * offline store's work comes back on the main thread. It seeds a chamber with a fee of 500 and one
 * confirmed appointment for today, then switches the online flag off. A check-in, a walk-in and
 * the walk-in's fee are recorded locally, and syncNow sends them to the server. The second test
 * reaches the offline desk through the UI as the demo doctor and takes a walk-in's fee straight
 * away. Offline keeps state between tests, so @After resets it.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.chooseArea
import com.garreto.blood.shop.counter.CounterServer
import com.garreto.blood.shop.counter.onMain
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

/** A chamber offline: a patient checked in, a walk-in with the next serial and its fee, all reaching the server. */
@RunWith(AndroidJUnit4::class)
class OfflineChamberTest {
    @get:Rule(order = 0) val srv = CounterServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @After
    fun reset() = Offline.resetForTest()

    @Test
    fun checkinWalkinAndFeeWrittenOfflineReachTheChamber() = onMain {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val doc = srv.signIn("doc@example.com", "Rahim")
        // OfflineRules.day gives the day as text that LocalDate.parse reads, and the same value
        // keys the local chamber day below.
        val today = OfflineRules.day(System.currentTimeMillis())
        srv.server.state.table("providers")[doc] = JSONObject().put("uid", doc)
            .put("chambers", JSONArray().put(JSONObject().put("placeName", "City Clinic").put("fee", "500")))
        // The appointment's date is stored as the epoch day times 86,400,000, the millisecond
        // start of that day.
        srv.server.state.table("appointments")["a1"] = JSONObject().put("id", "a1").put("providerUid", doc)
            .put("chamberKey", "City Clinic").put("date", LocalDate.parse(today).toEpochDay() * 86_400_000L)
            .put("patientName", "Karim").put("serial", 1).put("status", "confirmed")
        Offline.init(ctx)
        Offline.enable("chamber", doc, OffBiz("Dr Rahim"))
        val store = Offline.store("chamber", doc)!!
        // With online false the operations are kept in the store instead of being sent.
        Offline.online.value = false
        recordApproved(store, OffOp.Checkin("a1"))
        val walk = recordApproved(store, OffOp.Walkin("Jamal", "", "City Clinic", today))
        // The walk-in takes serial 2 because the day already holds the appointment with serial 1.
        assertEquals(listOf(1, 2), store.chamberDay(today).appts.map { it.serial })
        // The walk-in has no server id yet, so the fee is tied to it through the walk-in's local
        // id.
        recordApproved(store, OffOp.Fee(null, walkInName = "Jamal", chamberKey = "City Clinic", date = today,
            amount = 500.0, walkinLocalId = walk.localId))
        Offline.online.value = true
        // Going online again and syncing sends all three operations; each assertion below checks
        // one of them on the server.
        assertTrue(store.syncNow())
        assertTrue(srv.server.state.table("appointments")["a1"]!!.optBoolean("arrived"))
        assertEquals(listOf("Jamal" to 2), srv.server.state.table("walkins").values.map { it.optString("name") to it.optInt("serial") })
        assertEquals(500.0, srv.server.state.table("invoices").values.single().optDouble("total"), 0.0)
    }

    /** From My Work the demo doctor adds a walk-in at the offline desk and goes straight on to its fee. */
    @Test
    fun walkinTakesItsFeeNow() {
        srv.allFeatures()
        startApp().use {
            compose.chooseArea()
            compose.tap("Log in / Register")
            compose.tap("Doctor Demo Doctor")
            compose.tap("My Work")
            compose.tap("My Chamber")
            compose.tap("Register This Business")
            compose.tap("Activate")
            compose.waitFor("Offline fees")
            compose.tap("Walk-in")
            compose.type("Name of donor", "Jamal")
            compose.tap("Take fee now")
            compose.waitFor("Fee — Jamal")
            compose.tap("Give receipt")
            // The first receipt from this device is numbered D1-000001.
            compose.waitFor("D1-000001")
        }
    }
}
