package com.garreto.blood.shop.stock

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A pharmacy's suppliers: what it owes each after purchases, payments and goods sent back. */
@RunWith(AndroidJUnit4::class)
class SuppliersTest {
    @get:Rule val srv = RxServer()
    private lateinit var napa: StockItem

    @Before
    fun shop() = runBlocking {
        val uid = srv.signIn("shop@example.com")
        srv.server.state.table("pharmacies")[srv.shop("pharmacies", "Mirpur Pharmacy")]!!.put("ownerUid", uid)
        napa = ShopStock.save(StockDraft(name = "Napa", unit = "piece", perBox = 10, price = 2.0))
    }

    @Test
    fun supplierAccountShowsDue() = runBlocking {
        val sup = ShopSuppliers.save(Supplier("", "Beximco", phone = "01711000009"))
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 2.0, 80.0, "2027-06", pack = "box")), paid = 60.0)
        ShopSuppliers.pay(sup, 40.0, "cash", "", null, "pay-1")

        assertEquals(60.0, ShopSuppliers.book().items.single().money!!.due, 0.0)
        val acc = ShopSuppliers.account(sup)
        assertEquals(40.0, acc.payments.single().amount, 0.0)
        assertEquals(60.0, acc.purchases.single().money!!.due, 0.0)
    }

    @Test
    fun purchaseReturnAndUndo() = runBlocking {
        ShopStock.purchaseAdd(null, "Beximco", listOf(PurchaseLineIn(napa.id, "Napa", 2.0, 80.0, "2027-06", pack = "box")), paid = 0.0)
        val beximco = Supplier("", "Beximco")
        val bill = ShopSuppliers.account(beximco).returnable.single()
        val back = ShopSuppliers.ReturnIn(0, 1.0, ShopSuppliers.returnUnit(bill.lines.single()).first)

        val r = ShopSuppliers.returnAdd(bill.id, listOf(back), null, "", "ret-1")
        assertEquals(10.0, ShopStock.items().single().qty!!, 0.0)
        assertEquals(80.0, ShopSuppliers.account(beximco).account.due, 0.0)

        ShopSuppliers.returnDelete(r.id)
        assertEquals(20.0, ShopStock.items().single().qty!!, 0.0)
        assertEquals(160.0, ShopSuppliers.account(beximco).account.due, 0.0)
    }
}
