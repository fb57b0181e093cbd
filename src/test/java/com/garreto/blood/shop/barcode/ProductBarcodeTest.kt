/*
 * Checks that the counter search reads a scanned GS1 element string. AI (01) carries the GTIN-14
 * 08901234567890, which is the 13-digit EAN with a leading zero, and AI (10) carries a batch.
 * Matching must take the GTIN from the scan and compare it with the saved EAN. Napa's code shares
 * the first eight digits with Seclo's, so the assertFalse shows the match is on the whole code.
 */
package com.garreto.blood.shop.barcode

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.has
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.StockDraft
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** At the counter, a product saved with its EAN is found again when the box's GS1 code is scanned into the search. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProductBarcodeTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun scannedBoxCodeFindsTheProduct() {
        srv.approvedPharmacy("shop@example.com")
        runBlocking {
            // Both products are saved with quantity and price before the app opens, so the
            // counter's search has them to list.
            ShopStock.save(StockDraft(name = "Seclo 20", unit = "piece", code = "8901234567890", qty = 5.0, price = 6.0))
            ShopStock.save(StockDraft(name = "Napa", unit = "piece", code = "8901234500001", qty = 5.0, price = 2.5))
        }
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Counter sale")
            // The scan arrives as typed text in the search field, AI brackets and batch included.
            compose.type("Search medicine or scan", "(01)08901234567890(10)AB12")
            compose.waitFor("Seclo 20")
            assertFalse(compose.has("Napa"))
        }
    }
}
