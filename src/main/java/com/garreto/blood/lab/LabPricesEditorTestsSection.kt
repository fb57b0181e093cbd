/*
 * Renders the add-a-test card as one lazy list item. It gives AddTestCard the test definitions, a
 * duplicate check and an add callback, all tied to the shared editor states.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class LabPricesEditorTestsSection(
    private val tests: List<TestDef>,
    private val rows: MutableState<List<PriceRow>>,
    private val dirty: MutableState<Boolean>,
    private val infoMsg: MutableState<String?>,
    private val focusId: MutableState<Long?>
) {
    // ── Add a test
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val tests = tests
        val rows = rows
        val dirty = dirty
        val infoMsg = infoMsg
        val focusId = focusId
        // remember keeps one lambda across recompositions. It reads rows.value when called, so it
        // checks the current rows rather than the rows present at first composition.
        val alreadyHas: Function2<String?, String, Boolean> = remember {
            { code: String?, name: String ->
                LabSetupText.has(rows.value, code, name)
            }
        }
        val onAdd: Function2<String?, String, Unit> =
            remember { LabPricesEditorAddTestAction(rows, dirty, infoMsg, focusId) }
        AddTestCard(
            tests = tests,
            alreadyHas = alreadyHas,
            onAdd = onAdd
        )
    }
}
