package com.garreto.blood.lab

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Home sample collectors: the lab picks who goes, the collector sees the visit and marks the sample taken. */
@RunWith(AndroidJUnit4::class)
class CollectorVisitsTest {
    @get:Rule val lab = LabServer()

    @Test
    fun assignedCollectorTakesTheSample() = runBlocking {
        val collector = lab.signIn("rafiq@example.com")
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val staffId = lab.staff(labId, collector, "Rafiq", "collector", "home_visit")
        val orderId = lab.homeOrder(labId)

        assertEquals(listOf(LabCollector(staffId, "Rafiq")), LabCollectorNet.list())
        LabCollectorNet.set(orderId, staffId)
        assertEquals("Rafiq", RxNet.labOrder(orderId).collector!!.name)

        lab.signIn("rafiq@example.com")
        val visit = LabCollectorNet.visits().single()
        assertEquals("today", visit.seg)
        assertEquals("House 5, Road 3", visit.home!!.address)
        val taken = LabCollectorNet.taken(orderId)!!
        assertNotNull(taken.collectedAt)
        // Once taken, the patient's address and phone are no longer shown.
        assertEquals("", taken.home!!.address)

        lab.signIn("lab@example.com")
        assertEquals("received", RxNet.labOrder(orderId).status)
    }
}
