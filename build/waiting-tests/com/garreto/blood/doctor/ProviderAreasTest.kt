package com.garreto.blood.doctor

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The areas the app knows (geo.json) and the doctor filters kept between visits. */
@RunWith(AndroidJUnit4::class)
class ProviderAreasTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun areasAndSavedFilters() {
        Areas.ensure(ctx)
        val dhamrai = Areas.upazila(1)!!
        assertEquals("Dhamrai", dhamrai.en)
        assertTrue(Areas.upazilasOf(dhamrai.district).any { it.id == 1 })
        assertTrue(Areas.label(dhamrai.district, 1).startsWith(dhamrai.label))

        val f = CareFilter(specialty = "medicine", day = "tomorrow", gender = "female", maxFee = 0, homeVisit = true)
        DoctorFilterPrefs.save(ctx, "doctor", f)
        val back = DoctorFilterPrefs.load(ctx, "doctor", CareFilter())
        assertEquals("medicine", back.specialty)
        assertEquals("tomorrow", back.day)
        assertEquals(0, back.maxFee)
        assertTrue(back.homeVisit)
        // The home-visit filter belongs to doctors only.
        DoctorFilterPrefs.save(ctx, "nurse", f)
        assertFalse(DoctorFilterPrefs.load(ctx, "nurse", CareFilter()).homeVisit)
        // A corrupt entry gives the base filter back.
        ctx.getSharedPreferences("doctor_filters", Context.MODE_PRIVATE).edit().putString("trainer", "{").commit()
        assertNull(DoctorFilterPrefs.load(ctx, "trainer", CareFilter()).specialty)
    }
}
