/*
 * Tests the medicine finder end to end. The patient's part runs through Compose on a 320dp-wide
 * Robolectric screen, and the owner's answer and the later checks run as MedFind calls. Each
 * signIn switches the account those calls act for. The second test turns alerts off and compares
 * the counts that asking gives for two districts.
 */
package com.garreto.blood.pharmacy

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import org.junit.Test
import org.junit.runner.RunWith

/** Medicine finder: a patient asks the pharmacies around, one answers, the patient sees who has it. */
@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h891dp")
class MedicineFinderTest {
    /**
     * Order 0 makes the stub server wrap the Compose rule.
     */
    @get:Rule(order = 0) val ph = PharmServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test
    fun askNearbyPharmaciesAndGetAnAnswer() = runBlocking {
        val shopId = ph.openShop("owner@example.com", "Mirpur Pharmacy")
        ph.signIn("patient@example.com")
        compose.startSignedIn(ph, "patient@example.com").use {
            compose.tap("Services")
            compose.tap("Pharmacy")
            compose.tap("Find a medicine")
            // The search waits for the typing to stop, then shows what the list has.
            compose.type("Medicine", "Napa")
            compose.tap("Napa · tablet")
            compose.tap("Strip")
            compose.tap("Ask nearby pharmacies")
            // Only one shop was opened, so one pharmacy is asked.
            compose.waitFor("Asked 1 nearby pharmacies")
            // The search stands under My searches until a pharmacy answers.
            compose.waitFor("No pharmacy has said yes yet")
        }

        ph.signIn("owner@example.com")
        val (requests, off) = MedFind.requests()
        // setOff is not called in this test, so off stays false.
        assertFalse(off)
        val rq = requests.single()
        assertNull(rq.answer)
        MedFind.answer(rq.id, 10)

        ph.signIn("patient@example.com")
        val mine = MedFind.mine().single()
        assertEquals(shopId, mine.have.single().id)
        assertEquals(10, mine.have.single().haveQty)
        // Closing keeps the search in mine, so single still finds it and only open turns false.
        MedFind.close(mine.id)
        assertFalse(MedFind.mine().single().open)
    }

    @Test
    fun aDistrictWithoutPharmaciesOrWithAlertsOffIsToldApart() = runBlocking {
        ph.openShop("owner@example.com", "Mirpur Pharmacy")
        // This call runs as the owner, whom openShop left signed in.
        MedFind.setOff(true)
        ph.signIn("patient@example.com")
        val drug = MedFind.search("seclo").single()
        // No shop was opened in this district, so no pharmacy is asked and the count is 0.
        assertEquals(0, MedFind.ask(drug.i, "খুলনা", null, null, null, 1, null).n)
        // openShop's default district does have the shop, but its alerts are off, so the count is
        // -1 rather than 0.
        assertEquals(-1, MedFind.ask(drug.i, "ঢাকা", null, null, null, 1, null).n)
    }
}
