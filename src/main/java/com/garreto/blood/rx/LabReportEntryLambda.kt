/*
 * Turns a text edit of one report row into a call to one of nine update functions, passing along
 * the list, index, row and result it was built with.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.snapshots.SnapshotStateList

// One class serves all text-change callbacks of a report row; classId picks the edit.
class LabReportEntryLambda(
    private val list: SnapshotStateList<EntryRow>,
    private val index: Int,
    private val row: EntryRow,
    private val result: LabResult,
    private val classId: Int,
) : Function1<String, Any?> {
    /**
     * The same object with the row and result arguments taking the other order; both orders fill
     * the same fields.
     */
    constructor(
        list: SnapshotStateList<EntryRow>,
        index: Int,
        result: LabResult,
        row: EntryRow,
        classId: Int,
    ) : this(list, index, row, result, classId)

    /**
     * Codes 0 to 7 pick value, unit, low, high, range, flag, row comment and result value; any
     * other code, such as 8 or -1, updates the result note. The update's return value is passed
     * back.
     */
    override fun invoke(it: String): Any? = when (classId) {
        0 -> LabReportEntryRowsLambdas.updateRowValue(list, index, row, result, it)
        1 -> LabReportEntryRowsLambdas.updateRowUnit(list, index, row, result, it)
        2 -> LabReportEntryRowsLambdas.updateRowLow(list, index, row, result, it)
        3 -> LabReportEntryRowsLambdas.updateRowHigh(list, index, row, result, it)
        4 -> LabReportEntryRowsLambdas.updateRowRange(list, index, row, result, it)
        5 -> LabReportEntryRowsLambdas.updateRowFlag(list, index, row, result, it)
        6 -> LabReportEntryRowsLambdas.updateRowComment(list, index, row, result, it)
        7 -> LabReportEntryRowsLambdas.updateResultValue(list, index, row, result, it)
        else -> LabReportEntryRowsLambdas.updateResultNote(list, index, row, result, it)
    }
}
