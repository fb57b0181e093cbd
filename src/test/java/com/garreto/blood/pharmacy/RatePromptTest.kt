/*
 * Ends one connected blood-bank call and hands the ended call to EndedCallCollector, as
 * RatePromptHost would. The first pass must leave a pending prompt naming the bank. A second pass
 * for the same call must leave none. The shared singletons are cleared after the test.
 */
package com.garreto.blood.pharmacy

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.account.LoginGate
import com.garreto.blood.calls.CallState
import com.garreto.blood.core.Features
import com.garreto.blood.listings.EndedCallCollector
import com.garreto.blood.listings.RatePrompts
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Rating prompts: an ended blood bank call asks once for a rating, as RatePromptHost collects it. */
@RunWith(AndroidJUnit4::class)
class RatePromptTest {
    @get:Rule val ph = PharmServer()

    /**
     * The pending prompt, the signed-in uid and the feature map live in global singletons, so each
     * is emptied after the test to keep them from leaking into later tests.
     */
    @After fun reset() {
        RatePrompts.pending.value = null
        LoginGate.uid.value = null
        Features.set(emptyMap())
    }

    @Test
    fun anEndedBloodBankCallAsksForARatingOnce() = runBlocking {
        LoginGate.uid.value = ph.signIn("patient@example.com")
        Features.set(mapOf("biz_reviews" to true, "rate_bloodbank" to true))
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Connected at 1,000 ms and ended at 91,000 ms, the call lasted 90,000 ms, that is 90
        // seconds.
        val call = CallState(callId = "c1", outgoing = true, ctx = "bloodbank", refId = "bank1",
            peerName = "Red Crescent", connectedAt = 1_000L)
        // Each run first marks the call ended, then emits whatever endedCall holds to a new
        // collector, blocking until the emit returns.
        val endAndCollect = {
            RatePrompts.callEnded(call, 91_000L)
            runBlocking { EndedCallCollector(ctx, this).emit(RatePrompts.endedCall.value) }
        }
        endAndCollect()
        val p = RatePrompts.pending.value!!
        assertEquals(listOf("bloodbank", "bank1", "Red Crescent"), listOf(p.kind, p.id, p.name))
        // The collector has taken the ended call, so the slot is empty again.
        assertNull(RatePrompts.endedCall.value)
        // Once answered, the same call is not asked about again.
        RatePrompts.pending.value = null
        // The same call c1 ends a second time and goes through the same path.
        endAndCollect()
        assertNull(RatePrompts.pending.value)
    }
}
