/*
 * Draws one of three chamber bodies for the stored chamber and index, chosen by classId each time
 * invoke is composed.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.Chamber

// Composable content for a chamber; classId picks which body is drawn.
internal class ProviderDetailLambda15(
    private val chamber: Chamber,
    private val index: Int,
    private val classId: Int,
) {
    @Composable
    fun invoke() {
        // Every classId above 1, not just 2, falls through to renderChamberC.
        when (classId) {
            0 -> renderChamberA(chamber, index)
            1 -> renderChamberB(chamber, index)
            else -> renderChamberC(chamber, index)
        }
    }
}
