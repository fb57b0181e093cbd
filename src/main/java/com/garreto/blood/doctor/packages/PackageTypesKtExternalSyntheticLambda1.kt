package com.garreto.blood.doctor.packages

import androidx.compose.runtime.Composer

// Recompose callback: passes the captured flag and both int masks through to the chosen target.
class PackageTypesKtExternalSyntheticLambda1(
    private val changed: Int,
    private val defaults: Int,
    private val classId: Int,
    private val flag: Boolean,
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changedValue: Int): Any? {
        // Only 0 and 1 have their own targets. Any other classId, including negatives, runs
        // lambda$2 with the same flag and masks.
        return when (classId) {
            0 -> `packageTypeContent$lambda$0`(flag, changed, defaults, composer, changedValue)
            1 -> `packageTypeContent$lambda$1`(flag, changed, defaults, composer, changedValue)
            else -> `packageTypeContent$lambda$2`(flag, changed, defaults, composer, changedValue)
        }
    }
}
