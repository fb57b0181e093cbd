/*
 * Plain JVM tests, with no Android runner, of how NotifyCats picks a category and channel from a
 * push's data and how NotifyPrefs decides delivery.
 */
package com.garreto.blood.notify

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A push is shown in the channel of its category, and the member's settings decide if it shows. */
class NotifyCatsTest {
    @Test
    fun pushFindsItsChannelFromCatOrType() {
        // The cat is matched despite its surrounding spaces, giving channel cat_rx.
        assertEquals("cat_rx", NotifyCats.channelId(NotifyCats.catOf(mapOf("cat" to " rx ", "type" to "request"))))
        // An unknown cat falls back to the type, and request maps to BLOOD_NEARBY.
        assertEquals(NotifyCats.BLOOD_NEARBY, NotifyCats.catOf(mapOf("cat" to "nonsense", "type" to "request")))
        assertEquals(NotifyCats.ACCOUNT, NotifyCats.catOf(mapOf("type" to "something_new")))
        assertTrue(NotifyCats.hiddenOnLockScreen("care", NotifyCats.BLOOD_NEARBY))
        assertFalse(NotifyCats.hiddenOnLockScreen("request", NotifyCats.MONEY))
    }

    @Test
    fun settingsSilenceCategoriesButNeverTheAccount() {
        val prefs = NotifyPrefs.of(all = true, cats = mapOf(NotifyCats.RX to false))
        assertFalse(prefs.delivers(NotifyCats.RX))
        assertTrue(prefs.delivers(NotifyCats.MESSAGES))
        val off = prefs.copy(all = false)
        assertFalse(off.delivers(NotifyCats.MESSAGES))
        // ACCOUNT still delivers with all off and its own switch off.
        assertTrue(off.with(NotifyCats.ACCOUNT, false).delivers(NotifyCats.ACCOUNT))
    }
}
