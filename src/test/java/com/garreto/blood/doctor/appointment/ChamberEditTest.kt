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
import org.junit.Test
import org.junit.runner.RunWith

/** Chamber editing through the provider's form: load, change, save; a clash is refused before sending. */
@RunWith(AndroidJUnit4::class)
class ChamberEditTest {
    @get:Rule val appt = ApptServer()

    private suspend fun ChamberForm.saveAndWait(): Boolean {
        var saved = false
        save(ApplicationProvider.getApplicationContext(), { saved = true })
        while (busy) delay(10)
        return saved
    }

    @Test
    fun editTheChamberAndSave() = runBlocking {
        appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        val form = ChamberForm("doctor", Profile(name = "Doctor"), this)
        form.load()
        assertTrue(form.loaded)
        assertEquals("500", form.chambers.single().fee)
        form.chambers[0] = form.chambers[0].copy(fee = "700")
        assertTrue(form.saveAndWait())
        assertEquals("700", Appointments.mine()!!.chambers.single().fee)
    }

    @Test
    fun overlappingChambersAreRefused() = runBlocking {
        appt.signIn("doctor@example.com")
        appt.listDoctor(appt.chamber())
        val form = ChamberForm("doctor", Profile(name = "Doctor"), this)
        form.load()
        form.chambers.add(appt.chamber("Second Chamber").copy(start = "20:00", end = "22:00"))
        assertEquals(false, form.saveAndWait())
        assertEquals(ChamberForm.CHAMBER, form.problem!!.part)
        // Nothing reached the server.
        assertEquals(1, Appointments.mine()!!.chambers.size)
    }
}
