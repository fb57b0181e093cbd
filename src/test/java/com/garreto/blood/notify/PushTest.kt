package com.garreto.blood.notify

import android.Manifest
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.notifications
import com.garreto.blood.notification
import com.garreto.blood.calls.TalkServer
import com.garreto.blood.chooseArea
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Push handling, from the start: the server's push that a donor agreed reaches BloodMessagingService, shows in its
 * category's channel, and a tap on it opens the request in the running app; a push for another account on this phone
 * is dropped, and a new push token is registered for the signed-in account.
 */
@RunWith(AndroidJUnit4::class)
class PushTest {
    @get:Rule(order = 0) val ts = TalkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun aPushShowsInItsChannelAndATapOpensItsScreen() {
        shadowOf(ts.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val (id, mina, _) = ts.requestWithDonor()
        startApp().use { main ->
            compose.chooseArea()
            compose.signIn(ts, "mina@example.com")
            val push = ts.lastPush(mina)
            assertEquals(id, push.getString("requestId"))
            ts.deliver(push)
            val shown = notification("Rafi can give blood")
            assertEquals(NotifyCats.channelId(NotifyCats.MY_REQUEST), shown.channelId)
            ts.deliver(push.put("forUid", "someoneElse"))
            assertEquals(1, notifications().size)

            ts.tapNotification("Rafi can give blood", main)
            compose.waitFor("Confirm")

            ts.deliverToken("token-1")
            ts.until { ts.server.state.table("pushTokens")["token-1"]?.optString("uid") == mina }
        }
    }
}
