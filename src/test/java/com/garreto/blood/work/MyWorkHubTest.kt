package com.garreto.blood.work

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** My Work hub: the owner's business shows on the My Work tab, its row opens its page with its menu tabs, and the
 *  header's gear and info open the settings and info lists. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class MyWorkHubTest {
    @get:Rule(order = 0) val work = WorkServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test fun myWorkHub() {
        val green = work.shop("pharmacies", work.signIn("owner@example.com"), "Green Pharmacy")
        // An online order waits for it: its row carries the new-work dot.
        work.server.state.table("rxorders")["o1"] = JSONObject().put("id", "o1").put("pharmacyId", green).put("status", "sent").put("mode", "online")
        compose.startSignedIn(work, "owner@example.com").use {
            compose.tap("My Work")
            compose.waitFor("Your businesses")
            compose.waitFor("New orders")
            compose.tap("Green Pharmacy")
            compose.tap("Stock")
            compose.waitFor("Short")
            compose.tap("Settings")
            compose.waitFor("Days off")
            compose.tap("Back · My Work")
            compose.tap("Green Pharmacy")
            compose.tap("Info")
            compose.waitFor("Ratings and comments")
        }
    }
}
