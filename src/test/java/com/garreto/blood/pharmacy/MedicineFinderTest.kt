package com.garreto.blood.pharmacy

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Medicine finder: a patient asks the pharmacies around, one answers, the patient sees who has it. */
@RunWith(AndroidJUnit4::class)
class MedicineFinderTest {
    @get:Rule val ph = PharmServer()

    @Test
    fun askNearbyPharmaciesAndGetAnAnswer() = runBlocking {
        val shopId = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        ph.signIn("patient@example.com")
        val drug = MedFind.search("napa").first { it.form == "tablet" }
        val ask = MedFind.ask(drug.i, "ঢাকা", null, null, null, 10, "strip")
        assertEquals(1, ask.n)
        assertTrue(ask.wide)

        ph.signIn("owner@example.com")
        val (requests, off) = MedFind.requests()
        assertFalse(off)
        val rq = requests.single()
        assertNull(rq.answer)
        MedFind.answer(rq.id, 10)

        ph.signIn("patient@example.com")
        val mine = MedFind.mine().single()
        assertEquals(shopId, mine.have.single().id)
        assertEquals(10, mine.have.single().haveQty)
        MedFind.close(mine.id)
        assertFalse(MedFind.mine().single().open)
    }

    @Test
    fun aDistrictWithoutPharmaciesOrWithAlertsOffIsToldApart() = runBlocking {
        ph.openShop("owner@example.com", "Mirpur Pharmacy")
        MedFind.setOff(true)
        ph.signIn("patient@example.com")
        val drug = MedFind.search("seclo").single()
        assertEquals(0, MedFind.ask(drug.i, "খুলনা", null, null, null, 1, null).n)
        assertEquals(-1, MedFind.ask(drug.i, "ঢাকা", null, null, null, 1, null).n)
    }
}
