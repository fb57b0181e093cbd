/*
 * Runs a composable call that shows a Camp with its callback as a row when choice is 0, and as a
 * tile for any other value.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

class CampsLambda12(
    val camp: Camp,
    val lm: Function1<Camp, Unit>,
    val number: Int,
    val choice: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val choice = this.choice
        val composer = composerArg as Composer
        val changed = changedArg as Int
        return when (choice) {
            0 -> campRowRestart(camp, lm, number, composer, changed)
            else -> campTileRestart(camp, lm, number, composer, changed)
        }
    }
}
