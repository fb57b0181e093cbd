/*
 * Holds the arguments of one list-item composable call so it can be run again later with a
 * Composer and an Int flags value.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.HomeBooking
import com.garreto.blood.doctor.homeBookingItemRestart

// classId selects which composable this restart lambda re-invokes.
class WorkHomeSyntheticLambda0(
    val item: Any?,
    val flag: Boolean,
    val longValue: Long,
    val onClick: () -> Unit,
    val changed: Int,
    val classId: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // Only classId 0 treats item as a WorkUnit; every other value treats it as a HomeBooking,
        // so a mismatched item fails with ClassCastException when invoke runs.
        return when (classId) {
            0 -> workUnitItemRestart(item as WorkUnit, flag, longValue, onClick, changed, composer as Composer, flags as Int)
            else -> homeBookingItemRestart(item as HomeBooking, flag, longValue, onClick, changed, composer as Composer, flags as Int)
        }
    }
}
