package com.garreto.blood.work

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Customer contact hub: a customer's chat with the pharmacy shows in the hub the header's Messages and calls opens. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class ContactHubTest {
    @get:Rule(order = 0) val work = WorkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test fun contactHub() {
        val customer = work.signIn("customer@example.com")
        val owner = work.signIn("owner@example.com")
        val shop = work.shop("pharmacies", owner, "Green Pharmacy")
        // The chat itself is the talk part's job: its thread and message rows as Talk.kt keeps them.
        work.server.state.table("chatThreads")["t1"] = JSONObject().put("threadId", "t1").put("ctx", "pharmacy")
            .put("refId", shop).put("uids", JSONArray(listOf(customer, owner)))
        work.server.state.table("chatMessages")["m1"] = JSONObject().put("id", "m1").put("threadId", "t1")
            .put("from", customer).put("text", "Do you have insulin?").put("at", System.currentTimeMillis())
        compose.startSignedIn(work, "owner@example.com").use {
            compose.tap("My Work")
            compose.tap("Green Pharmacy")
            compose.tap("Messages and calls")
            compose.waitFor("Do you have insulin?")
        }
    }
}
