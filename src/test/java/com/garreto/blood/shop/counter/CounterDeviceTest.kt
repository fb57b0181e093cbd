package com.garreto.blood.shop.counter

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.back
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The shared counter device: the owner sets their PIN on the staff page and makes this phone the shop's device from
 *  My Work; their PIN, wrong and then right, opens the counter; lock; the owner removes the device. */
@RunWith(AndroidJUnit4::class)
class CounterDeviceTest {
    @get:Rule(order = 0) val srv = CounterServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun registerUnlockLockAndRevoke() {
        srv.approvedPharmacy("owner@example.com")
        val device = compose.openMyPharmacy(srv, "owner@example.com").use {
            compose.tapBusinessSettings()
            compose.tap("Staff")
            compose.type("4 to 6 digits", "2468")
            compose.type("PIN again", "2468")
            compose.tap("Save PIN")
            compose.waitFor("PIN saved")
            compose.back()
            compose.tap("Shop devices")
            compose.tap("This is a shop device")
            compose.type("Device name", "Counter 1")
            compose.tap("Make it a shop device")
            compose.waitFor("Your login leaves this phone")
            compose.tap("Make it a shop device")
            // The owner's login left the phone; the counter lists the shop's people (before, "Nabil" is only the shop's name).
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("Nabil") and hasAnyAncestor(hasTestTag("desk_names"))).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("Nabil")
            "1111".forEach { compose.tap("$it") }
            compose.tap("OK")
            compose.waitFor("Wrong PIN")
            "2468".forEach { compose.tap("$it") }
            compose.tap("OK")
            compose.waitFor("Counter sale")
            // The counter shows before the server's session is open; a lock before that leaves the session open.
            compose.waitUntil(20_000) { Desk.session.who.value?.online == true }
            val device = Desk.device.value!!
            assertEquals("D1", device.series)
            assertEquals(Desk.session.who.value!!.staffId, srv.server.state.table("deskSessions")[device.deviceId]!!.getString("staffId"))
            compose.tap("Lock")
            // The lock ends the server's session and then signs the person out, holding the session's lock meanwhile; it
            // runs on the screen's dispatcher, which nothing runs once the activity has closed: closed before, the lock
            // stays held and the removal below waits on it for good.
            compose.waitUntil(20_000) { FirebaseAuth.getInstance().currentUser == null }
            assertNull(srv.server.state.table("deskSessions")[device.deviceId])
            device
        }
        assertNull(Desk.session.who.value)
        // The owner removes the counter from their own phone; its next call takes it away here, in Desk's own scope on the
        // main thread once the call has its answer.
        srv.server.state.devices.getValue(device.deviceId).revoked = true
        onMain { Desk.session.refreshPeople() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(Desk.device.value)
        assertTrue(Desk.removed.value)
    }
}
