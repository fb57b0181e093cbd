/*
 * Holds a HomeFees value and three ints, and when called with a Composer and an int it passes all
 * of them to one of three functions picked by the stored class id.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer

internal class HomeSettingsPartsDispatchLambda(
    private val `$home`: HomeFees,
    private val `$changed`: Int,
    private val `$default`: Int,
    private val `$classId`: Int,
) : Function2<Composer, Int, Any> {
    override fun invoke(composer: Composer, intValue: Int): Any {
        // A $classId of 0 selects lambda9 and 1 selects lambda11, and any other value, negatives
        // included, goes to lambda12.
        when (`$classId`) {
            0 -> return HomeCareSettingsPart_lambda9(
                `$home`,
                `$changed`,
                `$default`,
                composer,
                intValue
            )
            1 -> return HomeCareSettingsPart_lambda11(
                `$home`,
                `$changed`,
                `$default`,
                composer,
                intValue
            )
            else -> return HomeCareSettingsPart_lambda12(
                `$home`,
                `$changed`,
                `$default`,
                composer,
                intValue
            )
        }
    }
}
