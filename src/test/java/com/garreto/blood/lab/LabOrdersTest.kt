package com.garreto.blood.lab

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.LabResult
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Lab owner: requests come in by code or from the app, are billed, samples are taken, reports go out. */
@RunWith(AndroidJUnit4::class)
class LabOrdersTest {
    @get:Rule val lab = LabServer()

    @Test
    fun openByCodeEnterResultsAndSendTheReport() = runBlocking {
        lab.lab(lab.signIn("lab@example.com"))
        val code = lab.rx("Complete Blood Count", "Fasting Blood Sugar")
        assertEquals("Popular Diagnostic", RxNet.labMine()!!.name)

        val preview = RxNet.labCodePreview(code)
        assertEquals(listOf("Complete Blood Count", "Fasting Blood Sugar"), preview.tests)
        assertNull(preview.open)
        val order = RxNet.labOpenCode(code, listOf("Complete Blood Count"))
        assertEquals("received", order.status)
        assertEquals(order.id, RxNet.labCodePreview(code).open!!.id)
        assertEquals(1, RxNet.labOrders().counts["active"])
        // The order's bill names it.
        val bill = InvoiceApi.labBill(order.id, listOf(InvLine("CBC", 1.0, "", 400.0, 0.0, 400.0)), "Karim", "", emptyList(), 0.0, null, "cash")
        assertEquals("lab_order" to order.id, bill.refType to bill.refId)

        // A man's haemoglobin range is the male one.
        val form = RxNet.labForm(order.id).forms.single()
        val hb = form.params.first { it.key == "hb" }
        assertEquals(13.0, hb.low!!, 0.0)
        RxNet.labReport(order.id, listOf(LabResult(form.name, "14.2", hb.unit, "13 – 17", "", code = form.code.orEmpty(),
            key = "hb", low = hb.low, high = hb.high)), "Fasting", emptyList())
        val reported = RxNet.labOrder(order.id)
        assertEquals("reported", reported.status)
        assertEquals(1, RxNet.labOrders().counts["reported"])
        assertEquals("14.2", reported.report!!.items.single().result)
    }

    @Test
    fun homeVisitConfirmedSampleTakenOtherRequestCancelled() = runBlocking {
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val visit = RxNet.labOrder(lab.homeOrder(labId))
        val other = RxNet.labOrder(lab.homeOrder(labId, "Nasrin"))
        val busy = mutableStateOf(false)
        val err = mutableStateOf<String?>(null)
        var done = 0

        submitHomeConfirm(busy, err, visit, mutableLongStateOf(LabPriceText.today()), mutableStateOf("10:00"),
            mutableStateOf("Fasting please"), { done++ })
        assertEquals("confirmed", RxNet.labOrder(visit.id).home!!.status)

        val info = mutableStateOf<String?>(null)
        coroutineScope { sampleTaken(this, visit, { done++ }, mutableStateOf(null), err, info) }
        assertEquals("received", RxNet.labOrder(visit.id).status)
        assertNotNull(info.value)

        labCancelRequest(busy, err, other, "machine", mutableStateOf("Machine is down"), { done++ })
        val cancelled = RxNet.labOrder(other.id)
        assertEquals("cancelled", cancelled.status)
        assertEquals("machine", cancelled.cancelReason)
        assertEquals(3, done)
        assertNull(err.value)
        assertFalse(busy.value)
    }

    @Test
    fun aClosedHomeVisitCannotBeDeclinedAndTheErrorShows() = runBlocking {
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val o: LabOrder = RxNet.labOrder(lab.homeOrder(labId))
        RxNet.labStatus(o.id, "received")
        val err = mutableStateOf<String?>(null)
        var done = false
        sendDecline(mutableStateOf(false), err, o, mutableStateOf("Too far"), { done = true })
        assertFalse(done)
        assertTrue(!err.value.isNullOrBlank())
        assertEquals("requested", RxNet.labOrder(o.id).home!!.status)
    }
}
