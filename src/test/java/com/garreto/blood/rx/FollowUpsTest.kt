package com.garreto.blood.rx

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.security.SoftKeyStore
import com.garreto.blood.has
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A prescription with a follow-up date shows in the doctor's follow-ups until the doctor writes again for it. */
@RunWith(AndroidJUnit4::class)
class FollowUpsTest {
    @get:Rule(order = 0) val rx = RxServer()
    @get:Rule(order = 1) val compose = rxComposeRule()

    @Test
    fun aFollowUpListsUntilSeen() {
        // The phone's keystore: the detail's done mark turns the refill alarm off (its plans are sealed), else it stays open.
        SoftKeyStore.install()
        rx.doctor("doctor@example.com")
        rx.write("doctor@example.com", followUpDays = 3)
        startApp().use {
            compose.openChamber(rx, "doctor@example.com")
            compose.tap("Patients")
            compose.tap("Follow-up")
            compose.tap("This week")
            compose.tap("Rahim")
            // Seen: after a refresh the follow-up has left the list.
            compose.tap("Write prescription")
            // The follow-up's detail closes once the server has it seen; a refresh before that lists it again.
            compose.waitUntil(20_000) { !compose.has("See the earlier prescription") }
            compose.tap("Refresh")
            compose.tap("This week")
            compose.waitFor("Nobody right now")
        }
        assertTrue(runBlocking { FollowUpApi.load() }.isEmpty())
    }
}
