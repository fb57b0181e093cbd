package com.garreto.blood.core

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.net.errorMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the user reads for a failure, and which failures are reported (once per place). */
@RunWith(RobolectricTestRunner::class)
class ErrorFilterTest {
    private val reported = mutableListOf<Throwable>()
    private var now = 1_000_000L

    @Before
    fun record() {
        ErrorFilter.resetForTest()
        ErrorFilter.reporter = { reported += it }
        ErrorFilter.clock = { now }
    }

    @After
    fun restore() {
        ErrorFilter.clock = { System.currentTimeMillis() }
        ErrorFilter.resetForTest()
    }

    private fun fault(): Throwable = IllegalStateException("bug")

    @Test
    fun serverRefusalsShowTheirTextAndFaultsAreReportedOncePerPlace() {
        val refused = ServerError(errorMessage("not_found", "The request was deleted", 404), "not_found", null, 404)
        assertEquals("The request was deleted", refused.userText())
        // A refusal without text: 401 asks to log in again, anything else gets the caller's line.
        assertEquals(ErrorFilter.loginAgain(), ServerError(errorMessage(null, "", 401), null, null, 401).userText())
        assertEquals("Could not save", ServerError(errorMessage("x", "", 500), "x", null, 500).userText("Could not save"))
        assertEquals(emptyList<Throwable>(), reported)

        assertEquals(ErrorFilter.generic(), fault().userText())
        fault().userText()                               // same place, within ten minutes
        now += ErrorFilter.SAME_PLACE_MS
        fault().userText()                               // ten minutes on: reported again
        assertEquals(2, reported.size)
    }
}
