package com.garreto.blood.shop.counter

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.work.StaffApi
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The shared counter device: register it, a person's PIN opens the counter, lock, and revoke. */
@RunWith(AndroidJUnit4::class)
class CounterDeviceTest {
    @get:Rule val srv = CounterServer()

    @Test
    fun registerUnlockLockAndRevoke() = onMain {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val owner = srv.signIn("owner@example.com", "Nabil")
        // The owner's desk PIN, as the staff page sets it: the server's key, wrapped with the PIN.
        val begin = StaffApi.pinBegin(null, "pharmacy", owner)
        StaffApi.pinSet(null, begin.keySalt, DeskKey.wrap(begin.key, "2468", begin.staffId).json())
        Desk.init(ctx)
        assertNull(Desk.setUp(ctx, "pharmacy", owner, "Nabil Pharmacy", "Counter 1"))
        val device = Desk.device.value!!
        assertEquals("D1", device.series)
        // The owner's login left the phone; their name is on the counter.
        assertEquals(null, com.google.firebase.auth.FirebaseAuth.getInstance().currentUser)
        val sess = Desk.session
        sess.pick(begin.staffId)
        val wrong = sess.enter("1111")
        assertTrue("$wrong ${sess.people.list.value.map { it.staffId }} ${begin.staffId}", wrong is DeskCheck.Wrong)
        val right = sess.enter("২৪৬৮")
        assertTrue("$right", right is DeskCheck.Ok)
        assertTrue(sess.who.value!!.online)
        assertEquals(begin.staffId, srv.server.state.table("deskSessions")[device.deviceId]!!.getString("staffId"))
        sess.lock()
        assertNull(sess.who.value)
        assertNull(srv.server.state.table("deskSessions")[device.deviceId])
        // The owner removes the counter from their own phone; its next call takes it away here.
        srv.server.state.devices.getValue(device.deviceId).revoked = true
        sess.refreshPeople()
        // The removal runs in Desk's own scope; the call does not wait for it.
        while (Desk.device.value != null) delay(10)
        assertTrue(Desk.removed.value)
    }
}
