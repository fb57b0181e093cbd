package com.garreto.blood.work

import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Customer contact hub: a customer's chat with the pharmacy shows as an unread thread. */
@RunWith(RobolectricTestRunner::class)
class ContactHubTest {
    @get:Rule val work = WorkServer()

    @Test fun contactHub() = runBlocking {
        val customer = work.signIn("customer@example.com")
        val owner = work.signIn("owner@example.com")
        val shop = work.shop("pharmacies", owner, "Green Pharmacy")
        // The chat itself is the talk part's job: its thread and message rows as Talk.kt keeps them.
        work.server.state.table("chatThreads")["t1"] = JSONObject().put("threadId", "t1").put("ctx", "pharmacy")
            .put("refId", shop).put("uids", JSONArray(listOf(customer, owner)))
        work.server.state.table("chatMessages")["m1"] = JSONObject().put("id", "m1").put("threadId", "t1")
            .put("from", customer).put("text", "Do you have insulin?").put("at", System.currentTimeMillis())

        val page = HubApi.page(HubWho.of("pharmacy", null), null)
        val thread = page.items.single() as HubThread
        assertEquals("Do you have insulin?", thread.text)
        assertEquals(1, page.unread)
    }
}
