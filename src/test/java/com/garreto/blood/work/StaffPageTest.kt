package com.garreto.blood.work

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Staff management: the owner invites by email, the invitee accepts, the owner removes them. */
@RunWith(RobolectricTestRunner::class)
class StaffPageTest {
    @get:Rule val work = WorkServer()

    @Test fun staffPage() = runBlocking {
        val helper = work.signIn("helper@example.com")
        val owner = work.signIn("owner@example.com")
        val shop = work.shop("pharmacies", owner, "Green Pharmacy")
        val draft = StaffDraft.of("pharmacy", null).copy(email = "Helper@Example.com")
        val invited = addStaff("pharmacy", shop, draft, null, draft.pctValue)
        assertEquals(listOf(true), invited.members.map { it.invited })
        assertEquals(7, daysLeft(invited.members.single().expiresAt, System.currentTimeMillis()))

        work.signIn("helper@example.com")
        val invite = StaffApi.mine().invites.single()
        StaffApi.respond(invite.staffId, true)
        assertEquals(listOf(shop), StaffApi.mine().items.map { it.bizId })

        work.signIn("owner@example.com")
        val list = StaffApi.list("pharmacy", shop)
        assertEquals(helper, list.members.single().uid)
        assertTrue(removeStaff(list.members.single()).members.isEmpty())
        // A blood bank names its owner "uid" (BloodBanks.kt).
        work.server.state.table("banks")["b1"] = JSONObject().put("id", "b1").put("uid", owner).put("name", "City Bank")
        assertTrue(StaffApi.list("bloodbank", "b1").members.isEmpty())
    }
}
