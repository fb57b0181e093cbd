package com.garreto.blood.core.net

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Work calls go to the chosen shop: the staff member's, else the selected one of the kind. */
@RunWith(RobolectricTestRunner::class)
class ShopSelTest {
    @After
    fun clear() {
        ShopSel.clear()
        ShopSel.staff.value = null
    }

    private fun attached(action: String, body: JSONObject = JSONObject()): JSONObject =
        body.put("action", action).also { ShopSel.attach("/api/community", it) }

    @Test
    fun shopIdFollowsTheActionsKind() {
        ShopSel.set("pharmacy", "ph2")
        ShopSel.set("lab", "lab7")
        assertEquals("ph2", attached("books_items").getString("shopId"))
        assertEquals("lab7", attached("lab_stock_report").getString("shopId"))
        assertFalse(attached("rx_mine").has("shopId"))
        // "All shops" is asked for with an explicit null, which stays.
        assertTrue(attached("books_report", JSONObject().put("shopId", JSONObject.NULL)).isNull("shopId"))
        // A staff member works for the shop of the membership.
        ShopSel.staff.value = "pharmacy" to "owners-ph"
        assertEquals("owners-ph", attached("pharmacy_me").getString("shopId"))
        assertEquals("lab7", attached("lab_me").getString("shopId"))
    }

    @Test
    fun ownShopsLeaveOutShopsWorkedAsStaff() {
        val answer = JSONObject().put("pharmacies", JSONArray()
            .put(JSONObject().put("id", "a"))
            .put(JSONObject().put("id", "b").put("role", "staff")))
        assertEquals(listOf("a"), ShopSel.ownShops(answer, "pharmacies", "pharmacy").map { it.getString("id") })
        val single = JSONObject().put("lab", JSONObject().put("id", "l1"))
        assertEquals(listOf("l1"), ShopSel.ownShops(single, "labs", "lab").map { it.getString("id") })
    }
}
