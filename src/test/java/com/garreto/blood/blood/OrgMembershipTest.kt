package com.garreto.blood.blood

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.Features
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Joining an organisation by its link: the donor asks on the join screen, the organisation takes them in. */
@RunWith(AndroidJUnit4::class)
class OrgMembershipTest {
    @get:Rule(order = 0) val blood = BloodServer()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun joinByLinkAndBeTakenIn() {
        blood.signIn("club@example.com", JSONObject().put("name", "Sandhani"))
        val (orgId, code) = runBlocking {
            BloodBanks.save(BloodBank("", "Sandhani Club", "org", "01711000003", "Dhaka", null, "DU campus", true, "", "", true,
                listOf("donate_here")))
            val id = BloodBanks.mine().single().id
            id to OrgApi.link(id)
        }

        val donorUid = blood.signIn("rafi@example.com", JSONObject().put("name", "Rafi").put("bloodGroup", "O+"))
        Features.set(mapOf(Features.ORG_MEMBERS to true))
        compose.setContent { OrgJoinScreen(code, onBack = {}) }
        compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("org_join_go")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("org_join_go").performClick()
        compose.waitUntil(20_000) { blood.table("orgMembers")["$orgId|$donorUid"] != null }
        assertEquals("requested", runBlocking { OrgApi.memberships() }.single().status)

        blood.signIn("club@example.com")
        runBlocking {
            val asked = OrgApi.members(orgId, "requested", null, false).items.single()
            assertEquals(donorUid, asked.uid)
            OrgApi.answer(orgId, donorUid, true)
            val page = OrgApi.members(orgId, "active", "O+", false)
            assertEquals(1, page.counts.active)
            assertEquals("Rafi", page.items.single().name)
            // A new link replaces the old one.
            assertTrue(OrgApi.link(orgId, renew = true) != code)
        }

        blood.signIn("rafi@example.com")
        runBlocking {
            assertEquals("active", OrgApi.memberships().single().status)
            OrgApi.leave(orgId)
            assertTrue(OrgApi.memberships().isEmpty())
        }
    }
}
