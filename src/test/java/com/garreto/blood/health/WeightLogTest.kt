package com.garreto.blood.health

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.DoctorServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The weight log, and sharing it with a nutritionist the user booked. */
@RunWith(AndroidJUnit4::class)
class WeightLogTest {
    @get:Rule val doc = DoctorServer()

    @Test
    fun logAndShareWithANutritionist() = runBlocking {
        val pro = doc.signIn("nutritionist@example.com")
        val me = doc.signIn("patient@example.com")
        doc.server.state.table("appointments")["a1"] = JSONObject().put("id", "a1").put("uid", me)
            .put("providerUid", pro).put("providerName", "Nutritionist").put("type", "nutritionist")

        WeightApi.add(72.5, null)
        val log = WeightApi.add(71.0, WeightDates.today() - 86_400_000L)
        assertEquals(listOf(71.0, 72.5), log.map { it.kg })
        try {
            WeightApi.add(500.0, null)
            fail("500 kg is refused")
        } catch (e: ServerError) {
            assertEquals("bad_kg", e.code)
        }
        val book = WeightApi.list()
        assertTrue(book.shares.isEmpty())
        assertEquals(pro, book.canShare.single().providerUid)
        val (shares, canShare) = WeightApi.share(pro, true)
        assertEquals(pro, shares.single().providerUid)
        assertTrue(canShare.isEmpty())

        doc.signIn("nutritionist@example.com")
        assertEquals(2, WeightApi.patients().single().n)
        assertEquals(listOf(71.0, 72.5), WeightApi.ofPatient("a1").map { it.kg })
    }
}
