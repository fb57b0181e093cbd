/*
 * Checks Adaptive's dp thresholds on both sides of each boundary, then measures readableWidth on a
 * wide and a narrow Robolectric screen set through @Config qualifiers.
 */
package com.garreto.blood.core.ui

import com.garreto.blood.ComposeHostListed
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The width rules that pick one or two panes, rail or drawer, and cap text columns. */
@RunWith(RobolectricTestRunner::class)
class AdaptiveTest {
    /**
     * Order 0 makes ComposeHostListed the outer rule, so it is applied before the compose rule
     * starts.
     */
    @get:Rule(order = 0) val activityListed = ComposeHostListed()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun breakpointsAreInclusive() {
        // Each boundary is checked at the last width of the old class and the first of the new,
        // for example 599 compact and 600 medium.
        assertEquals(WidthClass.COMPACT, Adaptive.widthOf(599))
        assertEquals(WidthClass.MEDIUM, Adaptive.widthOf(600))
        assertEquals(WidthClass.MEDIUM, Adaptive.widthOf(839))
        assertEquals(WidthClass.EXPANDED, Adaptive.widthOf(840))
        assertEquals(NavMode.BAR, Adaptive.navOf(599))
        assertEquals(NavMode.RAIL, Adaptive.navOf(600))
        // Two panes from 840, but the drawer only from 1200.
        assertEquals(NavMode.RAIL, Adaptive.navOf(1199))
        assertEquals(NavMode.DRAWER, Adaptive.navOf(1200))
        // The list pane widens from 360dp to 400dp at the same 1200 step as the drawer.
        assertEquals(360.dp, Adaptive.listPaneOf(1199))
        assertEquals(400.dp, Adaptive.listPaneOf(1200))
    }

    @Test
    @Config(qualifiers = "w800dp-h800dp")
    fun readableWidthCapsWideScreens() {
        compose.setContent { Box(Modifier.readableWidth().height(10.dp).testTag("col")) }
        // On an 800dp-wide screen the column is capped at 720dp, below the screen width.
        compose.onNodeWithTag("col").assertWidthIsEqualTo(720.dp)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun readableWidthLeavesPhonesAlone() {
        compose.setContent { Box(Modifier.fillMaxWidth().readableWidth().height(10.dp).testTag("col")) }
        // At 400dp, fillMaxWidth fills the screen and the cap changes nothing, since 400dp is
        // under 720dp.
        compose.onNodeWithTag("col").assertWidthIsEqualTo(400.dp)
    }
}
