package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Home care: a doctor who visits homes is found, asked, agrees, closes the visit, and is rated. */
@RunWith(AndroidJUnit4::class)
class HomeCareTest {
    @get:Rule val doc = DoctorServer()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun findBookAgreeCloseAndRate() = runBlocking {
        val doctor = doc.signIn("doctor@example.com")
        Appointments.save(true, false, listOf("medicine"), emptyList(),
            HomeVisitSettings(enabled = true, upazilaIds = listOf(1), services = listOf("checkup"), fee = "500", phone = "01711000000"))
        HomeBookApi.feesSet(HomeBookApi.feesBody(listOf("checkup" to 500L), null, 200L))

        doc.signIn("patient@example.com")
        val pro = HomeCare.list("doctor", null, null, null, 1, null, false).single()
        assertEquals(doctor, pro.uid)
        val day = HomeWhen.today() + 86_400_000L
        val asked = HomeBookApi.book(HomeBookApi.bookBody(pro.uid, day, "10:00", "ঢাকা", 1, listOf("checkup"),
            "House 1, Road 2", "01712345678", "", "Rahim"))
        assertEquals("requested", asked.status)
        assertEquals(700.0, asked.totalOrSum, 0.0)

        doc.signIn("doctor@example.com")
        val request = HomeBookApi.page("new").items.single()
        // The address reaches the doctor only after "yes".
        assertNull(request.address)
        var changed: Pair<String?, String?>? = null
        coroutineScope {
            answer(this, mutableStateOf(false), mutableStateOf(null), mutableStateOf(null), mutableStateOf(""), request, ctx,
                { s, id -> changed = s to id }, true)
        }
        assertEquals("agreed" to request.id, changed)
        val agreed = HomeBookApi.page("agreed").items.single()
        assertEquals("House 1, Road 2", agreed.address)
        var closed = false
        coroutineScope {
            sendDone(agreed, false, "700", this, mutableStateOf(false), mutableStateOf(emptyList()), mutableStateOf(null),
                mutableStateOf(""), mutableStateOf(""), mutableStateOf(""), mutableStateOf("cash"), false, ctx) { closed = true }
        }
        assertTrue(closed)

        doc.signIn("patient@example.com")
        val done = HomeBookApi.mine().single()
        assertEquals("done", done.status)
        assertEquals(700.0, done.amountTaken!!, 0.0)
        assertTrue(done.canRate)
        var rated = false
        submitHomeRate(done, mutableIntStateOf(5), mutableStateOf("Kind and on time"), ctx, { rated = true },
            mutableStateOf(null), mutableStateOf(false))
        assertTrue(rated)
        assertTrue(HomeBookApi.mine().single().rated)
    }
}
