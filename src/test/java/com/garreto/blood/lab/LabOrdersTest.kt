/*
 * Runs a lab owner's work against the in-process LabServer stub: each test signs in, seeds rows
 * through LabServer, then drives either the screens through the compose rule or the app's submit
 * functions directly, and reads the stored rows back through RxNet and InvoiceApi. Every network
 * call acts as whoever signed in last, so the order of signIn calls decides whose request each
 * call is. The submit functions take Compose state holders for busy, error and info plus a
 * completion callback. Tests pass plain mutableStateOf values and count the callbacks instead of
 * showing a screen.
 */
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
import org.robolectric.annotation.Config
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor

/** Lab owner: requests come in by code or from the app, are billed, samples are taken, reports go out. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h2400dp")
class LabOrdersTest {
    /**
     * Order 0 makes this the outer rule, so the stub server is up before the compose rule starts
     * the app.
     */
    @get:Rule(order = 0) val lab = LabServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /** The lab's owner opens a prescription by its code from My Work, takes one of its two tests, enters the result and
     *  sends the report; a man's haemoglobin range is the male one. */
    @Test
    fun openByCodeEnterResultsAndSendTheReport() = runBlocking {
        lab.lab(lab.signIn("lab@example.com"))
        // LabServer.rx always stores the prescription under one fixed code and answers that code,
        // which is typed into the Code field below.
        val code = lab.rx("Complete Blood Count", "Fasting Blood Sugar")
        compose.startSignedIn(lab, "lab@example.com").use {
            compose.tap("My Work")
            compose.tap("Popular Diagnostic")
            compose.tap("Counter tests")
            compose.tap("Open by code")
            compose.type("Code", code)
            compose.tap("Open")
            compose.tap("Fasting Blood Sugar") // unticked: the lab does the blood count alone
            compose.tap("Take the sample")
            compose.waitFor("Haemoglobin")
            compose.type("Result", "14.2")
            compose.type("Note for the patient", "Fasting")
            compose.tap("Send report")
            compose.tap("Confirm") // "Send the report?"
            compose.waitFor("Report sent to the patient")
        }
        val order = RxNet.labOrders().items.single()
        assertEquals(listOf("Complete Blood Count"), order.tests)
        // The counts map is keyed by status; exactly one order has reached "reported".
        assertEquals(1, RxNet.labOrders().counts["reported"])
        val reported = RxNet.labOrder(order.id)
        assertEquals("reported", reported.status)
        val hb = reported.report!!.items.first()
        // LabServer.rx records the patient as a 40-year-old male, so a low bound of 13.0 shows
        // which range the form took.
        assertEquals("14.2" to 13.0, hb.result to hb.low)
        // The order's bill names it.
        val bill = InvoiceApi.labBill(order.id, listOf(InvLine("CBC", 1.0, "", 400.0, 0.0, 400.0)), "Karim", "", emptyList(), 0.0, null, "cash")
        // Passing the order's id as the first argument links the bill to it; the other tests pass
        // null and get a bill with no order.
        assertEquals("lab_order" to order.id, bill.refType to bill.refId)
        // The order carries its bill from then on.
        assertEquals(bill.id to 0.0, RxNet.labOrder(order.id).let { it.invoiceId to it.billDue })
    }

    @Test
    fun homeVisitConfirmedSampleTakenOtherRequestCancelled() = runBlocking {
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val visit = RxNet.labOrder(lab.homeOrder(labId))
        val other = RxNet.labOrder(lab.homeOrder(labId, "Nasrin"))
        // These holders and the counter are shared by all three calls below, so the final checks
        // cover every call at once.
        val busy = mutableStateOf(false)
        val err = mutableStateOf<String?>(null)
        var done = 0

        // Confirms for today's key at 10:00 with a note; the lambda counts one completion.
        submitHomeConfirm(busy, err, visit, mutableLongStateOf(LabPriceText.today()), mutableStateOf("10:00"),
            mutableStateOf("Fasting please"), { done++ })
        assertEquals("confirmed", RxNet.labOrder(visit.id).home!!.status)

        val info = mutableStateOf<String?>(null)
        // coroutineScope returns only after every child launched on this scope has finished, so
        // the status is read after sampleTaken's work completes.
        coroutineScope { sampleTaken(this, visit, { done++ }, mutableStateOf(null), err, info) }
        assertEquals("received", RxNet.labOrder(visit.id).status)
        assertNotNull(info.value)

        // "machine" is the reason key stored as cancelReason; the state holds the free text shown
        // to the patient.
        labCancelRequest(busy, err, other, "machine", mutableStateOf("Machine is down"), { done++ })
        val cancelled = RxNet.labOrder(other.id)
        assertEquals("cancelled", cancelled.status)
        assertEquals("machine", cancelled.cancelReason)
        // Three completions means each of the three calls reached its callback; no error was left
        // and busy was reset.
        assertEquals(3, done)
        assertNull(err.value)
        assertFalse(busy.value)
    }

    /** A home visit asked for tomorrow is kept as the app keys tomorrow, so the lab's time dialog starts on that day. */
    @Test
    fun aHomeVisitAskedForTomorrowStaysTomorrow() = runBlocking {
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val id = lab.homeOrder(labId)
        // The order is moved to Salma so that her homeChange call is accepted as the patient's.
        // The next sign-in switches back, so the order is read as the lab.
        lab.server.state.table("rxlaborders").getValue(id).put("patientUid", lab.signIn("salma@example.com"))
        RxNet.homeChange(id, HomeRequest("House 5, Road 3", "01811000003", 1, "morning", ""))
        lab.signIn("lab@example.com")
        // The expected date is today's key plus 86,400,000 ms, exactly 24 hours.
        assertEquals(LabPriceText.today() + 86_400_000L, RxNet.labOrder(id).home!!.date)
    }

    @Test
    fun aClosedHomeVisitCannotBeDeclinedAndTheErrorShows() = runBlocking {
        val labId = lab.lab(lab.signIn("lab@example.com"))
        val o: LabOrder = RxNet.labOrder(lab.homeOrder(labId))
        // Moving the order to "received" closes it before the decline is tried.
        RxNet.labStatus(o.id, "received")
        val err = mutableStateOf<String?>(null)
        var done = false
        sendDecline(mutableStateOf(false), err, o, mutableStateOf("Too far"), { done = true })
        assertFalse(done)
        assertTrue(!err.value.isNullOrBlank())
        // The refused decline leaves the home visit where it was.
        assertEquals("requested", RxNet.labOrder(o.id).home!!.status)
    }
}
