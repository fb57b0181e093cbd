package com.garreto.blood.shop.barcode

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A product saved with its EAN is found again when the box's GS1 code is scanned. */
@RunWith(AndroidJUnit4::class)
class ProductBarcodeTest {
    @get:Rule val srv = RxServer()

    @Test
    fun scannedBoxCodeFindsTheProduct() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        srv.server.state.table("pharmacies")[srv.shop("pharmacies", "Mirpur Pharmacy")]!!.put("ownerUid", uid)
        ShopStock.save(StockDraft(name = "Seclo 20", unit = "piece", code = "8901234567890"))
        ShopStock.save(StockDraft(name = "Napa", unit = "piece", code = "8901234500001"))

        val found = ShopStock.find(ShopStock.items(), "(01)08901234567890(10)AB12")
        assertEquals(listOf("Seclo 20"), found.map { it.name })
    }
}
