/*
 * Covers a patient claiming a prescription by its code, through both screens and API calls. The
 * screen test seeds a pharmacy stocking Napa, a lab, a written prescription and the patient, and
 * marks the prescription as opened by the pharmacy. The patient then tries a wrong code and the
 * right one, sends the tests to the lab and the medicine to the shop, and takes a new code. The
 * two API tests check that a wrong code raises bad_code and adds nothing, and that a new code
 * retires the old one.
 */
package com.garreto.blood.rx

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.chooseArea
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.codeOpened

/** A patient adds a prescription by its code, opens it, and sends it to a lab and a pharmacy. */
@RunWith(AndroidJUnit4::class)
class PatientPrescriptionsTest {
    @get:Rule(order = 0) val rx = RxServer()
    @get:Rule(order = 1) val compose = rxComposeRule()

    @Test
    fun claimOpenAndSendToAPharmacyAndALab() {
        // Mirpur Pharmacy keeps Napa in stock.
        val mirpur = rx.shop("pharmacies", "Mirpur Pharmacy")
        // Stock item n1 is tied to Mirpur through shopId with a quantity of 20, which lets the
        // shop list show that it has the prescribed medicine.
        rx.server.state.table("shopItems")["n1"] = JSONObject().put("id", "n1").put("shopId", mirpur).put("name", "Napa").put("qty", 20.0)
        rx.shop("labs", "City Lab")
        val written = rx.write("doctor@example.com")
        rx.person("patient@example.com", "Rahim", "01811000002")
        // A pharmacy has opened it by its code, so the detail offers a new code.
        codeOpened(rx.server.state.table("rx").getValue(written.id), "pharmacy", "Mirpur Pharmacy")
        startApp().use {
            compose.chooseArea("Dhaka")
            compose.signIn(rx, "patient@example.com")
            compose.tap("Settings and Profile")
            compose.tap("My prescriptions")
            compose.tap("Add a prescription by code")
            // A code that no prescription has is tried first, so Add must fail before the real
            // code is typed into the same field.
            compose.type("Prescription code", "ABCDEFGHJK")
            compose.tap("Add")
            compose.waitFor("No prescription has this code")
            compose.type("Prescription code", written.code)
            compose.tap("Add")
            compose.waitFor("Prescription added")
            compose.tap("Napa")
            compose.tap("I need a lab test")
            compose.tap("Send tests")
            compose.waitFor("Tests sent to City Lab")
            compose.tap("Send to a pharmacy")
            compose.tap("At the shop")
            compose.waitFor("Has 1 of 1 medicines")
            compose.tap("Send here")
            compose.waitFor("Sent to Mirpur Pharmacy")
            // A new code: the paper shows it in place of the retired one.
            compose.tap("Take a new code")
            compose.tap("Take a new code?")
            compose.waitFor("The code was changed")
            // The expected code is read from the stored record after the change, so it is the new
            // code and not written.code.
            compose.waitFor("Verify: " + rx.server.state.table("rx").getValue(written.id).getString("code"))
        }
        val act = runBlocking { RxNet.activity(RxApi.mine().single().id) }
        assertEquals("Mirpur Pharmacy", act.orders.single().pharmacyName)
        // The single lab order carries both CBC and ESR, the tests sent from the prescription.
        assertEquals(listOf("CBC", "ESR"), act.labOrders.single().tests)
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
        // After the failed claim, the patient's list stays empty.
        assertTrue(RxApi.mine().isEmpty())
    }

    @Test
    fun aNewCodeRetiresTheOldOne() = runBlocking {
        val written = rx.write("doctor@example.com")
        rx.signIn("doctor@example.com")
        // Signed in as the doctor, newCode returns a fresh code; the old one then fails with
        // bad_code, the same as an unknown code.
        val fresh = RxNet.newCode(written.id)
        rx.signIn("patient@example.com")
        try {
            RxApi.claim(written.code, "")
            fail("claimed with the old code")
        } catch (e: ServerError) {
            assertEquals("bad_code", e.code)
        }
        // The fresh code still claims the prescription, and claim returns 1 for it.
        assertEquals(1, RxApi.claim(fresh, ""))
    }
}
