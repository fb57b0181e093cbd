package com.garreto.blood.rx

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A prescription with a follow-up date shows in the doctor's follow-ups until it is marked seen. */
@RunWith(AndroidJUnit4::class)
class FollowUpsTest {
    @get:Rule val rx = RxServer()

    @Test
    fun aFollowUpListsUntilSeen() = runBlocking {
        val written = rx.write("doctor@example.com", followUpDays = 3)
        val up = FollowUpApi.load().single()
        assertEquals(written.id, up.rxId)
        assertEquals("week", up.seg)
        FollowUpApi.done("doctor", written.id)
        assertTrue(FollowUpApi.load().isEmpty())
    }
}
