/*
 * Acts as a Compose restart callback of type (Composer, Int) -> Any? that forwards its stored
 * values and the given flags to one of two restart functions.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.packages.myPackagesChipRestart

// Shared restart lambda; classId selects which composable is recomposed.
class FilterBarExternalSyntheticLambda1(
    val text: String,
    val flag: Boolean,
    val action: Function1<*, *>,
    val changed: Int,
    val classId: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        when (classId) {
            // Only classId 0 goes to filterBarChipRestart; every other value goes to
            // myPackagesChipRestart.
            0 -> filterBarChipRestart(text, flag, action, changed, composer, changedFlags)
            else -> myPackagesChipRestart(text, flag, action, changed, composer, changedFlags)
        }
}
