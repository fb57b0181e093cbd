package com.garreto.blood.rx

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.lab.HomeRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A patient adds a prescription by its code, opens it, sends it to a pharmacy and a lab, and takes them back. */
@RunWith(AndroidJUnit4::class)
class PatientPrescriptionsTest {
    @get:Rule val rx = RxServer()

    @Test
    fun claimOpenAndSendToAPharmacyAndALab() = runBlocking {
        val pharmacy = rx.shop("pharmacies", "Mirpur Pharmacy")
        val lab = rx.shop("labs", "City Lab")
        val written = rx.write("doctor@example.com")
        rx.signIn("patient@example.com")
        assertEquals(1, RxApi.claim(written.code, ""))
        val mine = RxApi.mine().single()
        assertEquals(listOf("CBC", "ESR"), RxApi.get(mine.id).tests)

        RxNet.sendPharmacy(mine.id, pharmacy, "shop")
        RxNet.sendLab(mine.id, lab, listOf("CBC"), HomeRequest("House 5", "01811000003", 1, "morning", ""))
        val act = RxNet.activity(mine.id)
        assertEquals("Mirpur Pharmacy", act.orders.single().pharmacyName)
        assertEquals(listOf("CBC"), act.labOrders.single().tests)
        assertTrue(act.labOrders.single().home!!.date > System.currentTimeMillis())
        // Nothing bought yet: the card offers sending the medicines on.
        assertTrue(act.meds.any { !it.done })

        RxNet.withdraw(act.orders.single().id, true)
        RxNet.labOrderWithdraw(act.labOrders.single().id)
        val after = RxNet.activity(mine.id)
        assertEquals("withdrawn", after.orders.single().status)
        assertEquals("patient", after.labOrders.single().cancelReason)
        // Marked finished, it moves to the past and can be made ongoing again.
        assertTrue(RxStateText.canReopen(RxApi.markDone(mine.id, true)))
    }

    @Test
    fun aWrongCodeAddsNothing() = runBlocking {
        rx.write("doctor@example.com")
        rx.signIn("patient@example.com")
        try {
            RxApi.claim("00000000", "")
            fail("claimed")
        } catch (e: ServerError) {
            assertEquals("bad_code", e.code)
        }
        assertTrue(RxApi.mine().isEmpty())
    }

    @Test
    fun aNewCodeRetiresTheOldOne() = runBlocking {
        val written = rx.write("doctor@example.com")
        val fresh = RxNet.newCode(written.id)
        rx.signIn("patient@example.com")
        try {
            RxApi.claim(written.code, "")
            fail("claimed with the old code")
        } catch (e: ServerError) {
            assertEquals("bad_code", e.code)
        }
        assertEquals(1, RxApi.claim(fresh, ""))
    }
}
