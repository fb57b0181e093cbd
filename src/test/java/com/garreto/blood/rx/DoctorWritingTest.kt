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
