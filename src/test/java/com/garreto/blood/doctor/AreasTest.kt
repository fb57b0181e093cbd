package com.garreto.blood.doctor

import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.core.data.Districts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The areas the app knows, read from assets/geo.json: lists, labels and the type-ahead search. */
@RunWith(RobolectricTestRunner::class)
class AreasTest {
    @Before
    fun load() = Areas.ensure(ApplicationProvider.getApplicationContext())

    @Test
    fun areasComeFromGeoJsonAndLabelMostSpecificFirst() {
        assertTrue(Areas.upazilasOf("ঢাকা").any { it.id == 5 && it.en == "Savar" })
        assertEquals(listOf(2), Areas.unionsOf(5).filter { it.en == "Ashulia" }.map { it.id })
        assertEquals(
            listOf(Areas.union(2)!!.label, Areas.upazila(5)!!.label, Districts.label("ঢাকা")).joinToString(", "),
            Areas.label("ঢাকা", 5, 2),
        )
        // Without a district only the upazila is named.
        assertEquals(Areas.upazila(1)!!.label, Areas.label(null, 1))
    }

    @Test
    fun searchPicksEveryLevelAtOnceAndUnionsOnlyWhenAsked() {
        assertEquals(Triple("ঢাকা", 1, null), Areas.search("dham", includeUnions = false).first())
        assertTrue(Areas.search("Ashul", includeUnions = false).none { it.third != null })
        assertEquals(Triple("ঢাকা", 5, 2), Areas.search("Ashul", includeUnions = true).first())
        // Either spelling of a nukta letter finds the same union.
        val decomposed = "আশুলি\u09af\u09bc"
        assertEquals(Triple("ঢাকা", 5, 2), Areas.search(decomposed, includeUnions = true).first())
    }
}
