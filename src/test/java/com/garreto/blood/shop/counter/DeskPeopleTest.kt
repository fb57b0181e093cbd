package com.garreto.blood.shop.counter

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.security.SoftKeyStore
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The counter's people: each one's PIN opens their own key; waits, and the block after ten. */
@RunWith(AndroidJUnit4::class)
class DeskPeopleTest {
    private var clock = 5_000_000L
    private val key = "ab".repeat(32)

    @Before
    fun keystore() = SoftKeyStore.install()

    private fun offer(keyVer: Long) = JSONArray().put(
        JSONObject().put("staffId", "s1").put("name", " Rina ").put("perms", JSONArray(listOf("sale", "")))
            .put("maxDiscountPct", 150).put("keyVer", keyVer)
            .put("wrapped", DeskKey.wrap(key, "2468", "s1", iter = 1).json()),
    )

    @Test
    fun pinOpensTheStaffKeyAndTenWrongBlock() = runBlocking {
        val vault = MemoryPinVault()
        val people = DeskPeople(vault, KeystoreDeskSealer, now = { clock })
        assertTrue(people.apply(offer(1)))
        val p = people.list.value.single()
        assertEquals(listOf("Rina", "sale", 100), listOf(p.name, p.perms.single(), p.maxDiscountPct))
        assertEquals(key, (people.check("s1", "২৪৬৮") as DeskCheck.Ok).key)
        // The roster is sealed in the vault and comes back after a restart.
        assertEquals("s1", DeskPeople(vault, KeystoreDeskSealer, now = { clock }).also { it.load() }.list.value.single().staffId)
        repeat(4) { assertEquals(DeskCheck.Wrong(0, 9 - it), people.check("s1", "1111")) }
        assertEquals(DeskCheck.Wrong(30_000, 5), people.check("s1", "1111"))
        assertEquals(DeskCheck.Wait(30_000), people.check("s1", "2468"))
        repeat(4) {
            clock += 16 * 60_000L
            assertTrue(people.check("s1", "1111") is DeskCheck.Wrong)
        }
        clock += 16 * 60_000L
        assertEquals(DeskCheck.Blocked, people.check("s1", "1111"))
        assertEquals(DeskCheck.Blocked, people.check("s1", "2468"))
        // A new key version from the server (the PIN set again) lifts the block.
        people.apply(offer(2))
        assertTrue(people.check("s1", "2468") is DeskCheck.Ok)
    }
}
