package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.core.Rules
import com.garreto.blood.pay.ChamberAdvance
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.pay.PayRules
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import org.junit.Test
import org.junit.runner.RunWith

/** My appointments and online-fee claims: confirm, cancel, claim the fee, confirm it, report. */
@RunWith(AndroidJUnit4::class)
class MyAppointmentsTest {
    @get:Rule(order = 0) val appt = ApptServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private val online = Chamber.onlineNew().copy(fee = "300", bkashNumber = "01711111111", days = (0..6).toList())

    /** The patient books the doctor's first chamber for tomorrow; answers the booking id. */
    private fun booked(doctor: String): String = runBlocking {
        appt.signIn("patient@example.com")
        val p = appt.find(doctor)
        bookAppointment(mutableStateOf(false), p, p.chambers[0], appt.tomorrow(), 0, mutableStateOf("Cough"), mutableStateOf(""),
            false, mutableStateOf(null)) {}
        Appointments.list().single().id
    }

    private fun code(block: suspend () -> Unit): String? = runBlocking {
        try { block(); fail("no error"); null } catch (e: ServerError) { e.code }
    }

    /** The doctor confirms; the patient sees the serial in My Appointments and cancels the visit there. */
    @Test
    fun confirmAndCancel() {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        val id = booked(doctor)
        appt.signIn("doctor@example.com")
        val asDoctor = runBlocking { Appointments.list() }.single()
        assertEquals(listOf("provider", "Patient"), listOf(asDoctor.role, asDoctor.otherName))
        runBlocking { Appointments.update(id, "confirm") }
        compose.startSignedIn(appt, "patient@example.com").use {
            compose.tap("Settings and Profile")
            compose.tap("My Appointments")
            compose.tap("I Agree")
            compose.waitFor("Serial #1")
            compose.tap("Cancel")
            compose.tap("Yes")
            compose.waitUntil(20_000) { appt.server.state.table("appointments").getValue(id).optString("status") == "cancelled" }
        }
        // A closed booking can't be cancelled again.
        assertEquals("bad_state", code { Appointments.update(id, "cancel") })
    }

    @Test
    fun claimAndConfirmTheOnlineFee() = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(online)
        val id = booked(doctor)
        assertEquals(PayView.UNPAID, Appointments.list().single().pay.view)
        // Before the doctor confirms, no fee can be claimed.
        assertEquals("not_confirmed", code { OnlineApi.claim(id, "AB12345678") })
        appt.signIn("doctor@example.com")
        Appointments.update(id, "confirm")
        appt.signIn("patient@example.com")
        OnlineApi.claim(id, " ab12345678 ")
        assertEquals(PayView.CLAIMED, Appointments.list().single().pay.view)
        assertEquals("AB12345678", Appointments.list().single().pay.ref)
        appt.signIn("doctor@example.com")
        assertEquals("checks_required", code { OnlineApi.confirm(id, emptySet()) })
        OnlineApi.confirm(id, PayRules.CONFIRM_CHECKS.toSet())
        // A paid online booking is cancelled by the doctor only with a reason.
        assertEquals("reason_required", code { Appointments.update(id, "cancel") })
        appt.signIn("patient@example.com")
        assertEquals(PayView.PAID, Appointments.list().single().pay.view)
        OnlineApi.report(id, "The doctor didn't join the call")
        assertTrue(Appointments.list().single().absentReported)
        assertEquals("already_reported", code { OnlineApi.report(id, "again") })
    }

    /** The chamber asks an advance: once the doctor confirms, the patient opens the payment from Notifications and
     *  sends it (TrxID and last digits); the doctor confirms it. The doctor then did not come: it is owed back in full. */
    @Test
    fun payTheAdvance() {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        runBlocking { PayApi.methodsSet("chamber", doctor, listOf(PayMethod("bkash", "01711000000"))) }
        // With a number to pay to, a report review's fee can be set too.
        assertTrue(runBlocking { RxNet.settings() }.payOn)
        val adv = runBlocking { PayApi.methodsSave("chamber", doctor, listOf(ChamberAdvance("Popular Chamber", amount = 200.0)), null) }.advances.single()
        assertEquals(listOf("Popular Chamber", 500.0, 200.0), listOf(adv.name, adv.fee, adv.amount))
        appt.signIn("patient@example.com")
        val p = appt.find(doctor)
        assertEquals(200.0, p.chambers[0].advance, 0.001)
        val id = appt.book(p, Rules.todayUtcMidnight())
        appt.signIn("doctor@example.com")
        runBlocking { Appointments.update(id, "confirm") }
        val request = appt.server.state.table("appointments").getValue(id).getString("payRequestId")
        compose.startSignedIn(appt, "patient@example.com").use {
            compose.tap("Notifications")
            compose.tap("asks for a payment")
            compose.type("Transaction ID", "ABCDE12345")
            compose.type("Last 4 digits", "1234")
            compose.tap("I've sent")
            compose.waitUntil(20_000) { appt.server.state.table("payRequests").getValue(request).optString("status") == "claimed" }
        }
        appt.signIn("doctor@example.com")
        // The advance's receipt, which the doctor's app opens once the payment is confirmed, names the patient.
        val receipt = runBlocking { PayApi.confirm(request, PayRules.CONFIRM_CHECKS.toSet()) }
        assertEquals(200.0 to "Patient", receipt.paid to receipt.customerName)
        val row = runBlocking { QueueApi.day(null) }.chambers.single().rows.single()
        assertEquals(200.0, row.advance, 0.001)
        // The advance's receipt is not the fee's: the desk still takes the rest, and the day counts no fee taken.
        assertEquals(null to 0, row.feeInvoiceId to runBlocking { TodayCountsApi.load(null) }.fees)
        // The desk takes the fee with the advance in it: its line is the visit's label, and the day's receipts count the
        // advance once (৳500 billed and received for the visit).
        val fee = runBlocking { InvoiceApi.chamberFee(id, null, "new", 500.0, "cash", advance = 200.0) }
        assertEquals("\u09a8\u09a4\u09c1\u09a8 \u09b0\u09cb\u0997\u09c0", fee.lines.single().name)
        val sum = runBlocking { InvoiceApi.listBiz("chamber", doctor, "today") }.sum!!
        assertEquals(500.0 to 500.0, sum.total to sum.received)
        appt.signIn("patient@example.com")
        val paid = runBlocking { Appointments.list() }.single()
        assertEquals(200.0, paid.advancePaid, 0.001)
        assertTrue(DoctorAbsentRules.canSay(paid, paid.date + DAY))
        runBlocking { PayApi.doctorAbsent(id) }
        assertTrue(runBlocking { Appointments.list() }.single().absentReported)
        val owed = runBlocking { PayApi.get(request) }
        assertEquals("doctor_absent", owed.refundDue!!.why)
        assertEquals(200.0, PayRules.owedAmount(owed), 0.001)
        // The patient sent it: the doctor's card names no caregiver.
        assertEquals("", owed.claim!!.byName)
    }

    /** A rejected claim shows the doctor's reason; a TrxID used on another booking is refused. */
    @Test
    fun rejectedClaimAndUsedTrxId() = runBlocking {
        val doctor = appt.signIn("doctor@example.com")
        appt.listDoctor(online)
        val id = booked(doctor)
        appt.signIn("doctor@example.com")
        Appointments.update(id, "confirm")
        appt.signIn("patient@example.com")
        OnlineApi.claim(id, "AB12345678")
        appt.signIn("doctor@example.com")
        OnlineApi.reject(id, "Nothing came")
        appt.signIn("patient@example.com")
        val pay = Appointments.list().single().pay
        assertEquals(PayView.REJECTED, pay.view)
        assertEquals("Nothing came", pay.rejectReason)
        appt.server.state.table("appointments")["other"] = org.json.JSONObject().put("id", "other").put("payRef", "CD12345678")
        val e = runBlocking { try { OnlineApi.claim(id, "CD12345678"); null } catch (e: ServerError) { e } }!!
        assertEquals("duplicate", e.code)
        assertTrue(OnlineText.error(e).contains("TrxID"))
    }
}
