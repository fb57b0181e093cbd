/*
 * Drives the doctor's chamber through the screens against RxServer's stub, then reads the results
 * back through RxApi, RxTplApi and RxNet. One test adds a patient, writes a two-medicine
 * prescription and keeps it as a template. Another has a lab file a CBC report against a written
 * prescription, which the doctor then reads and comments on. The last checks that the server
 * refuses a cancel from the patient who claimed it.
 */
package com.garreto.blood.rx

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.has
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A doctor adds a patient and writes a prescription, keeping it as a template; checks a lab report; only the doctor cancels. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h891dp")
class DoctorWritingTest {
    /**
     * The server rule has order 0, so it is set up before the Compose rule (order 1) starts and is
     * taken down after it.
     */
    @get:Rule(order = 0) val rx = RxServer()
    @get:Rule(order = 1) val compose = rxComposeRule()

    @Test
    fun addAPatientWriteAndKeepATemplate() {
        rx.doctor("doctor@example.com")
        startApp().use {
            compose.openChamber(rx, "doctor@example.com")
            compose.tap("Patients")
            compose.tap("Add a new patient")
            compose.type("Patient name", "Rahim Uddin")
            // No gender chosen yet: Save waits.
            compose.onNode(hasText("Save", ignoreCase = true) and hasClickAction() and isNotEnabled()).assertExists()
            compose.tap("Male")
            compose.type("Phone", "01811000002")
            compose.tap("Save")
            // The pad opens on the new patient.
            compose.tap("+ Add medicine")
            compose.type("Drug name", "Napa")
            compose.tap("After")
            compose.tap("Save")
            compose.tap("+ Add medicine")
            compose.type("Drug name", "Omeprazole")
            compose.type("Dose", "1+0+0")
            compose.type("Days", "14")
            compose.tap("Save")
            compose.type("Diagnosis", "Fever")
            compose.tap("CBC")
            compose.type("Advice", "Drink water")
            compose.tap("3 days")
            compose.tap("Save as template")
            compose.type("Template Name", "Fever adult")
            compose.tap("Save")
            compose.waitFor("Template saved")
            compose.mainClock.advanceTimeBy(5_000)
            compose.tap("Give prescription")
            compose.tap("Give")
            compose.waitFor("Verify:")
        }
        // The app is closed by now, so these checks read what the server stored, not what the
        // screens showed.
        runBlocking {
            val written = RxApi.doctorList().single()
            // The list joins the patient's name, the medicine names in the order they were added,
            // and the advice, so Napa must come before Omeprazole.
            assertEquals(listOf("Rahim Uddin", "Napa", "Omeprazole", "Drink water"),
                listOf(written.patientName) + written.medicines.map { it.name } + written.advice)
            assertEquals(listOf("CBC"), written.tests)
            // The paper's registration is the badge's.
            assertEquals("A-12345", written.regNo)
            // The "3 days" follow-up is checked as whole days plus one. For example, a gap of 2.5
            // days is 216,000,000 ms; integer division by 86,400,000 gives 2, and adding 1 gives
            // 3.
            assertEquals(3L, (written.followUpDate!! - written.createdAt) / 86_400_000L + 1)
            assertEquals("Fever adult", RxTplApi.list().items.single().name)
        }
    }

    /** The lab's first report on a prescribed test comes to the doctor to check; the doctor's comment shows with the prescription's lab order. */
    @Test
    fun checkALabReportAndComment() {
        rx.doctor("doctor@example.com")
        val written = rx.write("doctor@example.com")
        val labId = rx.shop("labs", "Popular Diagnostic")
        // The uid returned by rx.signIn for the lab account is stored as this lab's owner. The lab
        // calls below come after that sign-in.
        rx.server.state.table("labs").getValue(labId).put("ownerUid", rx.signIn("lab@example.com"))
        runBlocking {
            // The lab opens the prescription by its code for CBC alone, and gets back the order
            // whose id the report is filed against.
            val order = RxNet.labOpenCode(written.code, listOf("CBC"))
            RxNet.labReport(order.id, listOf(LabResult("CBC", "14.2", "g/dL", "13 – 17", "")), "", emptyList())
        }
        // Signing out first means the app starts with no one signed in before the chamber is
        // opened for the doctor.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.openChamber(rx, "doctor@example.com")
            compose.tap("Report review")
            compose.tap("To read")
            compose.tap("Read report & reply")
            compose.waitFor("CBC: 14.2")
            // Nothing written yet: it can't be sent.
            compose.onNode(hasText("Send to patient", ignoreCase = true) and hasClickAction() and isNotEnabled()).assertExists()
            compose.type("Comment", "Normal, no change")
            compose.tap("Send to patient")
            // The report closes once the reply is saved; the Done list opened before that lacks it.
            compose.waitUntil(20_000) { !compose.has("Send to patient") }
            compose.tap("Done")
            compose.waitFor("Normal, no change")
        }
        val lab = runBlocking { RxApi.doctorLabs(written.id) }.single()
        // After the comment is sent, the stored lab entry reads done, stays open, and carries the
        // doctor's words.
        assertEquals(listOf("done", true, "Normal, no change"), listOf(lab.review, lab.open, lab.comment))
    }

    @Test
    fun onlyTheDoctorCancels() = runBlocking {
        val written = rx.write("doctor@example.com")
        rx.signIn("patient@example.com")
        // Claiming first puts the prescription among the patient's own, so the cancel is tried by
        // its holder and the later check has a prescription to look at.
        RxApi.claim(written.code, "")
        try {
            RxApi.cancel(written.id, "wrong_patient", null)
            fail("the patient cancelled")
        } catch (e: ServerError) {
            // The refusal arrives as a ServerError whose code is not_allowed, and no other outcome
            // passes the test.
            assertEquals("not_allowed", e.code)
        }
        assertTrue(RxApi.mine().none { it.cancelled })
    }
}
