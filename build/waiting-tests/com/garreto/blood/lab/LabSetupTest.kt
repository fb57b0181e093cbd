package com.garreto.blood.lab

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Lab owner: the tests it does with their prices, and its own reference ranges on the report form. */
@RunWith(AndroidJUnit4::class)
class LabSetupTest {
    @get:Rule val lab = LabServer()

    @Test
    fun pricesAndOwnRangesAreKeptAndReachTheReportForm() = runBlocking {
        lab.lab(lab.signIn("lab@example.com"))
        val cbc = LabSetupNet.tests().first { it.code == "cbc" }
        val rows = listOf(
            PriceRow(LabSetupText.nextId(), cbc.code, cbc.name, "400", "Same day", true),
            PriceRow(LabSetupText.nextId(), null, "Dengue NS1", "1,200", "", true),
        )
        // Each row needs a price; a blank one is named before anything is sent.
        assertNotNull(LabSetupText.checkPrices(rows + rows[1].copy(price = ""), "10", "", false))
        val saved = LabSetupNet.savePrices(rows, 10, null)
        assertEquals(listOf(400, 1200), LabSetupNet.prices().items.map { it.price })
        assertEquals(10, saved.discountPct)

        LabSetupNet.saveRanges(listOf(RangeSet("cbc", "hb", 12.5, 16.0, "male", "g/dL")))
        assertEquals(12.5, LabSetupNet.ranges().single().low!!, 0.0)
        val order = RxNet.labOpenCode(lab.rx("Complete Blood Count"))
        val hb = RxNet.labForm(order.id).forms.single().params.first { it.key == "hb" }
        assertEquals(12.5, hb.low!!, 0.0)
        assertTrue(hb.own)
    }
}
