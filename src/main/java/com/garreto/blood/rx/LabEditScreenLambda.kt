/*
 * Packs every argument a handler call needs into one zero-argument function object, so a later
 * invoke forwards the stored values to one of five handlers. The untyped slots first, second and
 * third are cast only inside invoke, so a wrong type shows up as a ClassCastException at call
 * time, not at construction. The states are passed by position, and their order differs between
 * the hours handler and the entry handlers.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * Shared callback holder: [classId] selects which handler receives the captured values.
 */
class LabEditScreenLambda(
    val classId: Int = 0,
    val first: Any,
    val second: Any,
    val third: Any,
    val scope: CoroutineScope,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
    val state11: MutableState<*>,
    val state12: MutableState<*>,
    val flag: Boolean,
    val state14: MutableState<*>,
    val state15: MutableState<*>,
    val state16: MutableState<*>,
    val state17: MutableState<*>,
    val state18: MutableState<*>,
    val state19: MutableState<*>,
    val callback: Function1<Any?,Unit>
) : () -> Any? {
    /**
     * Returns whatever the chosen handler returns, typed Any? because the branches call different
     * handlers.
     */
    override fun invoke(): Any? {
        // Any classId outside 0 to 3, negative values included, reaches the else branch and
        // LabReportEntryDialog12b rather than failing.
        return when(classId) {
            // For classId 0, the default, first is cast to LabHours.Value and second and third to
            // Lab, and the states follow declaration order with scope fourth.
            0 -> LabEditScreen2.onHours(
                first as LabHours.Value,
                second as Lab,
                third as Lab,
                scope,
                state4,
                state5,
                state6,
                state7,
                state8,
                state9,
                state10,
                state11,
                state12,
                flag,
                state14,
                state15,
                state16,
                state17,
                state18,
                state19,
                callback
            )
            // Branches 1 to 3 and else share one layout: state4 to state6, then scope, state7 and
            // state8. After those come first as String, second as SnapshotStateList and third as
            // LabOrder, with callback placed before state18 and state19.
            1 -> LabReportEntryDialog10.onEntry(
                state4,
                state5,
                state6,
                scope,
                state7,
                state8,
                first as String,
                second as SnapshotStateList<*>,
                third as LabOrder,
                flag,
                state9,
                state10,
                state11,
                state12,
                state14,
                state15,
                state16,
                state17,
                callback,
                state18,
                state19
            )
            // Same argument list as branch 1; only the receiving handler differs.
            2 -> LabReportEntryDialog11.onEntry(
                state4,
                state5,
                state6,
                scope,
                state7,
                state8,
                first as String,
                second as SnapshotStateList<*>,
                third as LabOrder,
                flag,
                state9,
                state10,
                state11,
                state12,
                state14,
                state15,
                state16,
                state17,
                callback,
                state18,
                state19
            )
            // Same layout again, so reordering a constructor field must be mirrored in all four
            // entry branches.
            3 -> LabReportEntryDialog12.onEntry(
                state4,
                state5,
                state6,
                scope,
                state7,
                state8,
                first as String,
                second as SnapshotStateList<*>,
                third as LabOrder,
                flag,
                state9,
                state10,
                state11,
                state12,
                state14,
                state15,
                state16,
                state17,
                callback,
                state18,
                state19
            )
            else -> LabReportEntryDialog12b.onEntry(
                state4,
                state5,
                state6,
                scope,
                state7,
                state8,
                first as String,
                second as SnapshotStateList<*>,
                third as LabOrder,
                flag,
                state9,
                state10,
                state11,
                state12,
                state14,
                state15,
                state16,
                state17,
                callback,
                state18,
                state19
            )
        }
    }
}
