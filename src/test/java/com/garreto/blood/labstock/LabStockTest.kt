package com.garreto.blood.labstock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.lab.LabServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Lab consumables: buy on credit, use, see what runs short, pay the supplier. */
@RunWith(AndroidJUnit4::class)
class LabStockTest {
    @get:Rule val lab = LabServer()

    @Test
    fun buyUseShortListAndPayTheSupplier() = runBlocking {
        lab.lab(lab.signIn("lab@example.com"))
        val tube = LabStockNet.itemSave(null, "EDTA tube", "consumable", "piece", 20.0, "")
        val bought = LabStockNet.purchaseAdd("Medi Supply", "", 500.0, listOf(BuyLineIn(tube.id, 100.0, 8.0, "2030-06")))
        assertEquals(800.0, bought.total, 0.0)
        assertEquals(300.0, bought.due, 0.0)

        val left = LabStockNet.use(tube.id, 85.0, "use", null, "")
        assertEquals(15.0, left.have, 0.0)
        assertTrue(left.low)
        assertEquals(listOf("EDTA tube"), LabStockNet.short().items.map { it.name })

        assertEquals(300.0, LabStockNet.suppliers().unlisted.single { it.name == "Medi Supply" }.due, 0.0)
        LabStockNet.supplierPay(null, bought.id, 300.0, "cash", "")
        assertEquals(0.0, LabStockNet.suppliers().unlisted.single().due, 0.0)
    }
}
