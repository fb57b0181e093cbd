/*
 * Wraps the editor's shared row, dirty, message and focus states in a two-argument callback that
 * adds a test.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

internal class LabPricesEditorAddTestAction(
    private val rows: MutableState<List<PriceRow>>,
    private val dirty: MutableState<Boolean>,
    private val infoMsg: MutableState<String?>,
    private val focusId: MutableState<Long?>
) : Function2<String?, String, Unit> {
    override fun invoke(test: String?, tat: String) {
        val rows = rows
        val dirty = dirty
        val infoMsg = infoMsg
        val focusId = focusId
        // Passes the nullable test code and the TAT text through unchanged, together with the
        // captured states.
        LabPricesEditorAdd(rows, dirty, infoMsg, focusId, test, tat)
    }
}
