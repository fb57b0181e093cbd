package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules a home visit rests on: night hours, the patient's phone, offered times, refusals. */
@RunWith(AndroidJUnit4::class)
class HomeRulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun nightPhoneAndTimes() {
        assertTrue(homeIsNight("22:00"))
        assertTrue(homeIsNight("05:30"))
        assertFalse(homeIsNight("06:00"))
        assertFalse(homeIsNight("soon"))
        assertEquals("01712345678", homeMobile("০১৭১২ ৩৪৫-৬৭৮"))
        assertNull(homeMobile("01212345678"))
        // With no hours listed the day runs 08:00 to 20:00 by the half hour; an evening span past
        // midnight stops at midnight.
        val day = HomeWhen.today() + 2 * 86_400_000L
        assertEquals("08:00", homeTimeOptions(emptyList(), day).first())
        assertEquals("19:30", homeTimeOptions(emptyList(), day).last())
        val late = ChamberTime(days = (0..6).toList(), start = "22:00", end = "02:00")
        assertEquals(listOf("22:00", "22:30", "23:00", "23:30"), homeTimeOptions(listOf(late), day))
    }

    /** A refusal without a reason, and a bill with a nameless line, go nowhere. */
    @Test
    fun incompleteAnswersAreNotSent() = runBlocking {
        val b = HomeBooking("b1", "requested")
        val err = mutableStateOf<String?>(null)
        val busy = mutableStateOf(false)
        coroutineScope { answer(this, busy, mutableStateOf(null), err, mutableStateOf(""), b, ctx, { _, _ -> }, false) }
        assertEquals(HomeBookText.chooseReason(), err.value)
        coroutineScope { answer(this, busy, mutableStateOf("other"), err, mutableStateOf(" "), b, ctx, { _, _ -> }, false) }
        assertEquals(HomeBookText.writeReason(), err.value)
        val error = mutableStateOf<String?>(null)
        coroutineScope {
            sendDone(b, true, "500", this, busy, mutableStateOf(listOf("" to "500")), error, mutableStateOf(""),
                mutableStateOf(""), mutableStateOf(""), mutableStateOf("cash"), false, ctx) {}
        }
        assertEquals(HomeBookText.writeAmount(), error.value)
        assertFalse(busy.value)
    }
}
