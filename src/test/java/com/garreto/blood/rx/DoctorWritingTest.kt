package com.garreto.blood.rx

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A doctor writes prescriptions, keeps a template, adds an assistant and cancels a prescription. */
@RunWith(AndroidJUnit4::class)
class DoctorWritingTest {
    @get:Rule val rx = RxServer()

    @Test
    fun writeKeepATemplateAddTheTeamAndCancel() = runBlocking {
        val written = rx.write("doctor@example.com")
        assertEquals("Rahim", written.patientName)

        val tpl = RxTplApi.save(null, "Fever", JSONObject().put("diagnosis", "Fever"))
        assertTrue(tpl.items.any { it.name == "Fever" })
        assertTrue(RxApi.teamAdd("assistant@example.com").members.any { it.email == "assistant@example.com" })

        RxApi.cancel(written.id, "wrong_patient", null)
        assertTrue(RxApi.doctorList().single { it.id == written.id }.cancelled)
    }

    /** The lab's first report on a prescribed test comes to the doctor to check; the doctor's comment shows with the prescription's lab order. */
    @Test
    fun checkALabReportAndComment() = runBlocking {
        val written = rx.write("doctor@example.com")
        val labId = rx.shop("labs", "Popular Diagnostic")
        rx.server.state.table("labs").getValue(labId).put("ownerUid", rx.signIn("lab@example.com"))
        val order = RxNet.labOpenCode(written.code, listOf("CBC"))
        RxNet.labReport(order.id, listOf(LabResult("CBC", "14.2", "g/dL", "13 – 17", "")), "", emptyList())

        rx.signIn("doctor@example.com")
        val review = RxNet.reviews().single()
        assertEquals(order.id to "paid", review.labOrderId to review.status)
        assertEquals("14.2", RxNet.labOrder(review.labOrderId, true).report!!.items.single().result)
        RxNet.reviewDone(review.id, "Normal, no change")
        val lab = RxApi.doctorLabs(written.id).single()
        assertEquals(listOf("done", true, "Normal, no change"), listOf(lab.review, lab.open, lab.comment))
    }

    @Test
    fun onlyTheDoctorCancels() = runBlocking {
        val written = rx.write("doctor@example.com")
        rx.signIn("patient@example.com")
        RxApi.claim(written.code, "")
        try {
            RxApi.cancel(written.id, "wrong_patient", null)
            fail("the patient cancelled")
        } catch (e: ServerError) {
            assertEquals("not_allowed", e.code)
        }
        assertTrue(RxApi.mine().none { it.cancelled })
    }
}
