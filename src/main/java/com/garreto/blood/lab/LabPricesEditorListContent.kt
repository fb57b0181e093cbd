/*
 * Holds everything the lab price editor's lazy list needs and, when run as the LazyListScope
 * content lambda, forwards all of it to LabPricesEditorListItems. The MutableState fields are the
 * same state objects the other editor callbacks write to, so rows, dirty, infoMsg, focusId,
 * tatOpen and the tatOpen strings stay shared rather than copied. Plain values such as tests,
 * count, scheme, priceList and showTat are fixed when the object is built.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

class LabPricesEditorListContent(
    private val onTatRequest: () -> Unit,
    private val tests: List<TestDef>,
    private val count: Int,
    private val scheme: ColorScheme,
    private val priceList: LabPriceList,
    private val onCopied: () -> Unit,
    private val showTat: Boolean,
    private val rows: MutableState<List<PriceRow>>,
    private val dirty: MutableState<Boolean>,
    private val infoMsg: MutableState<String?>,
    private val focusId: MutableState<Long?>,
    private val tatOpen: MutableState<Long?>,
    private val rowsCount: MutableState<Int>,
    private val tatOpenHint: MutableState<String?>,
    private val tatOpenRows: MutableState<String?>
) : Function1<LazyListScope, Unit> {
    /**
     * Values are copied into locals and passed by position, so this argument order must match
     * LabPricesEditorListItems' parameters, with the receiving scope last.
     */
    override fun invoke(scope: LazyListScope) {
        val rows = rows
        val dirty = dirty
        val infoMsg = infoMsg
        val focusId = focusId
        val onTatRequest = onTatRequest
        val tests = tests
        val tatOpen = tatOpen
        val rowsCount = rowsCount
        val count = count
        val scheme = scheme
        val tatOpenHint = tatOpenHint
        val tatOpenRows = tatOpenRows
        val priceList = priceList
        val onCopied = onCopied
        val showTat = showTat
        LabPricesEditorListItems(
            rows,
            dirty,
            infoMsg,
            focusId,
            onTatRequest,
            tests,
            tatOpen,
            rowsCount,
            count,
            scheme,
            tatOpenHint,
            tatOpenRows,
            priceList,
            onCopied,
            showTat,
            scope
        )
    }
}
