/*
 * Holds the arguments of one of two empty-state composables so they can be called again with a new
 * Composer. classId 0 restarts recomposeEmptyStateAddButton, and any other value restarts
 * recomposeEmptyStateAnimatedContent.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer

// Shared recomposition callback; classId selects the composable to restart.
class LabPricesEditorKtExternalSyntheticLambda7(
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : (Composer, Int) -> Unit {

    /**
     * Both targets get the same captured values in the same order, followed by the composer and
     * intValue passed in.
     */
    override fun invoke(composer: Composer, intValue: Int) {
        when (classId) {
            0 -> recomposeEmptyStateAddButton(
                firstAction, secondAction, firstFlag, secondFlag, changed, defaults, composer, intValue
            )
            else -> recomposeEmptyStateAnimatedContent(
                firstAction, secondAction, firstFlag, secondFlag, changed, defaults, composer, intValue
            )
        }
    }
}
