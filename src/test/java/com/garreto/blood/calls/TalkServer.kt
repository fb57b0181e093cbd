package com.garreto.blood.calls

import android.os.Looper
import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The in-process stub server for the talk tests, and sign-in through the app's ServerApi. */
class TalkServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = login(email)

    /** Lets the main looper and background sends run until [done] holds (at most 10 s). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }
}
