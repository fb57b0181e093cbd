package com.garreto.blood.lab

import com.garreto.blood.ComposeHostListed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Lab owner's tests and prices screen: find a test, give its price, save. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class LabPricesScreenTest {
    @get:Rule(order = 0) val lab = LabServer()

    @get:Rule(order = 1) val activityListed = ComposeHostListed()

    @get:Rule(order = 2) val compose = createComposeRule()

    @Test
    fun findATestGiveItsPriceAndSave() {
        lab.lab(lab.signIn("lab@example.com"))
        compose.setContent { LabPricesScreen({}, null) }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("lab_prices_find").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("lab_prices_find").performTextInput("blood count")
        compose.onNodeWithTag("lab_prices_add_cbc").performClick()
        compose.onNodeWithTag("lab_price_price").performTextInput("400")
        compose.onNodeWithTag("lab_prices_save").performClick()
        compose.waitUntil(10_000) { runBlocking { LabSetupNet.prices() }.items.isNotEmpty() }
        assertEquals(listOf("cbc" to 400), runBlocking { LabSetupNet.prices() }.items.map { it.code to it.price })
    }
}
