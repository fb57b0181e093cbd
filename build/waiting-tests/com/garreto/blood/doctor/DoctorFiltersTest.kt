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

/** The doctor filters kept between visits of a directory type. */
@RunWith(AndroidJUnit4::class)
class DoctorFiltersTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun savedFiltersComeBack() {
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
