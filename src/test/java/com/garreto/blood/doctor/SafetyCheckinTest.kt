package com.garreto.blood.doctor

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Safety check-in: a worker names a watcher by link, goes out to a visit, and the watcher sees it. */
@RunWith(AndroidJUnit4::class)
class SafetyCheckinTest {
    @get:Rule val doc = DoctorServer()

    @Test
    fun goJoinByLinkAndWatch() = runBlocking {
        doc.signIn("nurse@example.com")
        val (pending, link) = SafetyApi.contactSet("account")
        assertTrue(pending!!.pending)
        val token = SafetyApi.joinToken(link!!.substringAfter("://").substringAfter('/'))
        assertNotNull(token)

        doc.signIn("brother@example.com")
        assertEquals("Nurse", SafetyApi.joinPreview(token!!))
        assertEquals("Nurse", SafetyApi.join(token))

        doc.signIn("nurse@example.com")
        val backBy = System.currentTimeMillis() + 2 * 3_600_000L
        val (out, _) = SafetyApi.start(SafetyApi.startBody(null, "ঢাকা", 1, backBy))
        assertEquals("out", out!!.status)
        assertEquals(backBy, SafetyApi.mine().active!!.backBy)

        doc.signIn("brother@example.com")
        val watching = SafetyApi.watching()
        assertEquals("Nurse", watching.people.single().second)
        assertEquals("out", watching.items.single().status)

        doc.signIn("nurse@example.com")
        SafetyApi.back()
        assertNull(SafetyApi.mine().active)
    }
}
