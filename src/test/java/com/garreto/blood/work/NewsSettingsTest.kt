/*
 * Turns off the orders notifications of a new lab through NewsApi and reads the settings back,
 * expecting false under orders.
 */
package com.garreto.blood.work

import com.garreto.blood.work.settings.NewsApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Business notification settings: a category turned off stays off. */
@RunWith(RobolectricTestRunner::class)
class NewsSettingsTest {
    @get:Rule val work = WorkServer()

    @Test fun newsSettings() = runBlocking {
        val owner = work.signIn("owner@example.com")
        val lab = work.shop("labs", owner, "City Lab")
        NewsApi.set("lab", lab, "orders", false)
        assertEquals(false, NewsApi.get("lab", lab)["orders"])
    }
}
