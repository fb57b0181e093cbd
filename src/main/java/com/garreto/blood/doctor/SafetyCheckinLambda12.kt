/*
 * Wraps one of three composable bodies for a SafetyMine entry as a (Composer, Int) function. Every
 * branch forwards the same captured function, mine, index, label and tag, followed by the composer
 * and the int given to invoke.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer

// classId selects which captured lambda body this instance runs.
class SafetyCheckinLambda12(
    val function: () -> Any?,
    val mine: SafetyMine,
    val index: Int,
    val label: String,
    val tag: Int,
    val classId: Int,
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, intValue: Int): Any? {
        // 0 selects the card body, 1 the row, and any other value, negative ones included, the
        // banner, since the public constructor accepts any classId unchecked.
        return when (classId) {
            0 -> safetyMineCardLambda(
                function,
                mine,
                index,
                label,
                tag,
                composer,
                intValue,
            )
            1 -> safetyMineRowLambda(
                function,
                mine,
                index,
                label,
                tag,
                composer,
                intValue,
            )
            else -> safetyMineBannerLambda(
                function,
                mine,
                index,
                label,
                tag,
                composer,
                intValue,
            )
        }
    }
}
