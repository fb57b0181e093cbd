/*
 * Drives chamber settings against ApptServer. A signed-in, badged doctor with one listed chamber
 * uses the My Work screens to close a day and change the fee, and to turn on a bKash payout number
 * and an advance; each result is read back from the stub server's tables or through Appointments
 * and PayApi. A third test works on ChamberForm directly: it adds a clashing chamber and blanks
 * fields, then checks that save stops before sending and which part and chamber it flags.
 */
package com.garreto.blood.doctor.appointment

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.Appointments
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.pay.PayApi
import com.garreto.blood.has
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import java.text.SimpleDateFormat
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith

/** Chamber settings from My Work: the chamber's fee and days off, the payment number and advance; a clash is refused before sending. */
@RunWith(AndroidJUnit4::class)
class ChamberEditTest {
    /**
     * Order 0 starts the stub server before the compose rule.
     */
    @get:Rule(order = 0) val appt = ApptServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    /**
     * save reports success only through its callback. The loop polls busy every 10 ms until the
     * form is idle, and saved stays false if the callback never ran.
     */
    private suspend fun ChamberForm.saveAndWait(): Boolean {
        var saved = false
        save(ApplicationProvider.getApplicationContext(), { saved = true })
        while (busy) delay(10)
        return saved
    }

    /** The doctor's chamber settings: a day closed two days ahead, then the fee changed and saved. */
    @Test
    fun editTheChamberAndSave() {
        val doctor = appt.signIn("doctor@example.com")
        appt.badge(doctor)
        appt.listDoctor(appt.chamber())
        // Two days ahead can fall in the next month, in which case the date picker is paged
        // forward below.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        compose.startSignedIn(appt, "doctor@example.com").use {
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tapBusinessSettings()
            compose.tap("Days off")
            compose.waitFor("No day closed")
            compose.tap("+")
            compose.tap("Date")
            if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) compose.tap("Change to next month")
            // Picker days are matched by their full US-format label with weekday, month name, day
            // and year.
            compose.tap(SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(day.time))
            compose.tap("OK")
            compose.tap("Close a day")
            // Waits on the server table rather than the UI, so the fee edit starts only after the
            // closed day has been stored.
            compose.waitUntil(20_000) { appt.server.state.table("closedDays").isNotEmpty() }
            compose.tap("Back")
            compose.tap("Chamber")
            compose.type("Fee", "700")
            compose.tap("Save")
            compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Saved." }
        }
        assertEquals("700", runBlocking { Appointments.mine() }!!.chambers.single().fee)
        val closed = appt.server.state.table("closedDays").keys.single()
        // Closed-day keys begin with the doctor uid and the chamber name, joined by "|".
        assertTrue(closed.startsWith("$doctor|Popular Chamber|"))
    }

    /** Settings > Payments: the doctor turns bKash on with a number, then asks an advance at the chamber. */
    @Test
    fun payoutNumberAndAdvance() {
        val doctor = appt.signIn("doctor@example.com")
        appt.badge(doctor)
        appt.listDoctor(appt.chamber())
        compose.startSignedIn(appt, "doctor@example.com").use {
            compose.tap("My Work")
            compose.tap("My chamber")
            compose.tapBusinessSettings()
            compose.tap("Payments")
            compose.tap("See payments")
            compose.tap("Settings")
            // The numbers load after the tab opens.
            val bkash = isToggleable() and hasAnySibling(hasText("bKash", ignoreCase = true))
            compose.waitUntil(20_000) { compose.onAllNodes(bkash).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(bkash).performClick()
            compose.type("bKash", "01711000000")
            compose.tap("Save numbers")
            // The save's own word: the gateway's notes below ("Saved locked; ...") hold it all along.
            compose.waitUntil(20_000) { compose.onAllNodes(hasText("Saved")).fetchSemanticsNodes().isNotEmpty() }
            // Scrolls the chamber's switch into view, then clicks it through its semantics action.
            compose.onNode(isToggleable() and hasAnySibling(hasText("Popular Chamber"))).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            compose.type("Advance", "200")
            compose.tap("Save")
            // Waits for exactly one advance under the "chamber|uid" key of paySettings.
            compose.waitUntil(20_000) { appt.server.state.table("paySettings")["chamber|$doctor"]?.optJSONArray("advances")?.length() == 1 }
            compose.tap("Back")
            compose.waitUntil(20_000) { !compose.has("Payments · Doctor's fee") }
        }
        val s = runBlocking { PayApi.methodsGet("chamber", doctor) }
        assertEquals("01711000000", s.methods.single().number)
        assertEquals(200.0, s.advances.single().amount, 0.001)
    }

    @Test
    fun overlappingChambersAreRefused() = runBlocking {
        appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        // The form runs in the test's runBlocking scope, and load fills chambers from the server
        // before any edit.
        val form = ChamberForm("doctor", Profile(name = "Doctor"), this)
        form.load()
        // The second chamber's 20:00 to 22:00 overlaps the first's 17:00 to 21:00 on every day.
        form.chambers.add(appt.chamber("Second Chamber").copy(start = "20:00", end = "22:00"))
        // save returns false because the clash stops it before any request.
        assertEquals(false, form.saveAndWait())
        assertEquals(ChamberForm.CHAMBER, form.problem!!.part)
        // Nothing reached the server.
        assertEquals(1, Appointments.mine()!!.chambers.size)
        // A chamber without a fee before one without days: the days' message opens the second.
        form.chambers[0] = form.chambers[0].copy(fee = "")
        form.chambers[1] = form.chambers[1].copy(days = emptyList())
        assertEquals(false, form.saveAndWait())
        // openChamber is an index, so 1 means the second chamber.
        assertEquals(1, form.openChamber)
        // With home care offered but switched off, a doctor still needs a chamber.
        form.homeOn = true
        // Clearing the list removes both edited chambers, so this failure comes only from having
        // none.
        form.chambers.clear()
        assertEquals(false, form.saveAndWait())
        assertEquals(ChamberForm.CHAMBER, form.problem!!.part)
    }
}
