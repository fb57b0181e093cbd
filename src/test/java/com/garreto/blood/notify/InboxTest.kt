package com.garreto.blood.notify

import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.calls.TalkServer
import com.garreto.blood.chooseArea
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import org.junit.Rule
import com.garreto.blood.account.pressBack
import com.garreto.blood.account.profileTab
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The inbox and the notification settings, from the start: the requester's bell holds "Rafi can give blood", opening
 * the inbox reads it and its row opens the request it is about; Settings lists the notification categories and one is
 * turned off there.
 */
@RunWith(AndroidJUnit4::class)
class InboxTest {
    @get:Rule(order = 0) val ts = TalkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun theBellOpensTheInboxAndSettingsTurnACategoryOff() {
        val (_, mina, _) = ts.requestWithDonor()
        val inbox = ts.server.state.table("inbox").values.filter { it.getString("uid") == mina }
        startApp().use { app ->
            compose.chooseArea()
            compose.signIn(ts, "mina@example.com")
            compose.tap("Notifications")
            compose.waitFor("Rafi can give blood")
            ts.until { inbox.all { it.getBoolean("read") } }
            compose.tap("Rafi can give blood")
            compose.waitFor("Confirm")
            repeat(2) { compose.pressBack(app) }

            compose.profileTab()
            compose.tap("Settings")
            compose.waitFor(NotifyCats.label(NotifyCats.MESSAGES))
            compose.tap(NotifyCats.label(NotifyCats.RX))
            ts.until { ts.server.state.table("notifyPrefs")[mina]?.getJSONObject("cats")?.optBoolean(NotifyCats.RX, true) == false }
        }
    }
}
