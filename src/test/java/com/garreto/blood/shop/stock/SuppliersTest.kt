/*
 * Follows what a pharmacy owes a supplier. The UI test creates a supplier and buys on credit, and
 * the API test returns part of a bill and then undoes the return. The shared @Before creates the
 * pharmacy and a product with 10 per box and no opening stock, so every quantity below comes from
 * purchases.
 */
package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.shop.ShopServer
import com.garreto.blood.shop.openMyPharmacy
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From My Work, a pharmacy's suppliers: what it owes each after purchases, payments and goods sent back. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SuppliersTest {
    @get:Rule(order = 0) val srv = ShopServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()
    /**
     * Set in shop() before each test.
     */
    private lateinit var napa: StockItem

    @Before
    fun shop() = runBlocking {
        srv.approvedPharmacy("shop@example.com")
        napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", perBox = 10, price = 2.0))
    }

    @Test
    fun supplierAccountShowsDue() {
        compose.openMyPharmacy(srv, "shop@example.com").use {
            compose.tap("Stock")
            compose.tap("Suppliers")
            compose.tap("New supplier")
            compose.type("Supplier / Factory name", "Beximco")
            compose.type("Phone", "01711000009")
            compose.tap("Save")
            compose.waitFor("Nothing due")
            // Bought on credit from that supplier: 160 for two boxes, 60 paid now.
            compose.tap("Buy")
            compose.type("Bought from", "Beximco")
            compose.tap("Keep as due")
            compose.type("Paid now", "60")
            compose.type("Product", "nap")
            compose.tap("Napa")
            compose.tap("Box")
            compose.type("Quantity", "2")
            compose.type("Cost price", "80")
            compose.tap("Save")
            compose.waitFor("Napa ×2")
            compose.tap("Suppliers")
            // Two boxes at 80 make 160; less the 60 paid now, 100 is due.
            compose.waitFor("Due ৳100")
        }
        val sup = runBlocking { ShopSuppliers.book() }.items.single()
        assertEquals(100.0, sup.money!!.due, 0.0)
        // 2 boxes × 10 per box = 20 pieces.
        assertEquals(20.0, runBlocking { ShopStock.items() }.single().qty!!, 0.0)
    }

    @Test
    fun purchaseReturnAndUndo() = runBlocking {
        // Nothing is paid, so the full 160 is due.
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 2.0, 80.0, "2027-06", pack = "box")), paid = 0.0)
        val beximco = Supplier("", "Beximco")
        val bill = ShopSuppliers.account(beximco).returnable.single()
        // Returns one unit of the bill's only line, in the first unit that returnUnit offers for
        // it.
        val back = ShopSuppliers.ReturnIn(0, 1.0, ShopSuppliers.returnUnit(bill.lines.single()).first)

        val r = ShopSuppliers.returnAdd(bill.id, listOf(back), null, "", "ret-1")
        // That one unit is a box: it takes 10 pieces off the 20 and 80 off the 160 due.
        assertEquals(10.0, ShopStock.items().single().qty!!, 0.0)
        assertEquals(80.0, ShopSuppliers.account(beximco).account.due, 0.0)

        ShopSuppliers.returnDelete(r.id)
        // Deleting the return brings back both the 20 pieces and the 160 due.
        assertEquals(20.0, ShopStock.items().single().qty!!, 0.0)
        assertEquals(160.0, ShopSuppliers.account(beximco).account.due, 0.0)
    }
}
