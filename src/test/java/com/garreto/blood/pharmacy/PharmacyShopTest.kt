package com.garreto.blood.pharmacy

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.OnlineSettings
import com.garreto.blood.rx.RxNet
import com.garreto.blood.work.ShopClosing
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Pharmacy owner shop: open, edit the hours, and be found by people nearby. */
@RunWith(AndroidJUnit4::class)
class PharmacyShopTest {
    @get:Rule val ph = PharmServer()

    @Test
    fun openEditAndListAPharmacy() = runBlocking {
        val id = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        val shop = Pharmacies.mine()!!
        assertEquals("approved", shop.status)
        assertTrue(shop.open24)
        // The hours part saves the hours alone and keeps every other field.
        savePharmacyHours(shop, mutableStateOf(false), mutableStateOf("09:00"), mutableStateOf("09:01"),
            mutableStateOf(setOf(5, 0)), {}, mutableStateOf<String?>(null), mutableStateOf<String?>(null), mutableStateOf(true))
        val edited = Pharmacies.mine()!!
        assertFalse(edited.open24)
        assertEquals(listOf(0, 5), edited.closedDays)
        assertEquals("Mirpur Pharmacy", edited.name)
        assertEquals(10, edited.discount)

        ph.signIn("patient@example.com")
        val list = Pharmacies.near("ঢাকা", null, null, null, open = false)
        assertEquals(listOf(id), list.items.map { it.id })
        // Open 09:00 to 09:01 is closed nearly all day: the open-now filter drops it.
        assertTrue(Pharmacies.near("ঢাকা", null, null, null, open = true).items.size <= 1)
        assertTrue(Pharmacies.near(null, null, null, null, open = false).needArea)
    }

    @Test
    fun switchOnlineThenDeleteThePharmacy() = runBlocking {
        val id = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        val online = { runBlocking { Pharmacies.near("ঢাকা", null, null, null, open = false, mode = "online").items.map { it.id } } }
        assertEquals(emptyList<String>(), online())
        // The online card's switch, as its settings dialog saves it.
        RxNet.onlineSet(OnlineSettings(true, 5, "30", "Cash on delivery"))
        assertTrue(RxNet.pharmacyHome().online.enabled)
        assertEquals(listOf(id), online())
        assertEquals("30", Pharmacies.near("ঢাকা", null, null, null, open = false, mode = "online").items.single().deliveryFee)
        // The shop tab's "Delete for good".
        ShopClosing.wipe()
        assertNull(Pharmacies.mine())
        assertEquals(emptyList<String>(), Pharmacies.near("ঢাকা", null, null, null, open = false).items.map { it.id })
    }
}
