/*
 * Acts as a no-argument function object that holds a dialog's save inputs and, when invoked, hands
 * them to writeOffDialogSave or purchaseFormDialogSave. Each constructor fixes classId and stores
 * its own kind of input in the untyped item field, and invoke casts item back according to
 * classId. The constructor and the classId it sets must stay paired, or the cast in invoke fails
 * at click time rather than at construction.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

// Save action shared by the write-off and the purchase dialog; classId selects which one runs.
class DialogSyntheticLambda : () -> Unit {
    /**
     * 0 selects the write-off save and any other value the purchase save; only the constructors
     * assign it.
     */
    val classId: Int
    /**
     * Holds a StockGood when classId is 0 and a SnapshotStateList of lines when it is 1, so one
     * field serves both paths.
     */
    val item: Any?
    val scope: CoroutineScope
    val onSaved: (StockGood) -> Unit
    val busy: MutableState<Boolean>
    val err: MutableState<String?>
    /**
     * A plain value fixed when the object is built, unlike note and extra, which are state holders
     * passed through as they are.
     */
    val q: Double?
    val note: MutableState<String>
    val extra: MutableState<String>

    /**
     * Purchase variant: sets classId 1 and stores the line list in item.
     */
    constructor(
            lines: SnapshotStateList<*>,
            scope: CoroutineScope,
            onSaved: (StockGood) -> Unit,
            busy: MutableState<Boolean>,
            err: MutableState<String?>,
            q: Double?,
            note: MutableState<String>,
            extra: MutableState<String>
    ) {
        this.classId = 1
        this.item = lines
        this.scope = scope
        this.onSaved = onSaved
        this.busy = busy
        this.err = err
        this.q = q
        this.note = note
        this.extra = extra
    }

    /**
     * Write-off variant: sets classId 0 and stores the good in item.
     */
    constructor(
            scope: CoroutineScope,
            onSaved: (StockGood) -> Unit,
            busy: MutableState<Boolean>,
            err: MutableState<String?>,
            good: StockGood,
            q: Double?,
            note: MutableState<String>,
            extra: MutableState<String>
    ) {
        this.classId = 0
        this.scope = scope
        this.onSaved = onSaved
        this.busy = busy
        this.err = err
        this.item = good
        this.q = q
        this.note = note
        this.extra = extra
    }

    override fun invoke() {
        // The cast in each branch holds only because classId and item are always set together by
        // the same constructor.
        when (classId) {
            0 ->
                    writeOffDialogSave(
                            scope,
                            onSaved,
                            busy,
                            err,
                            item as StockGood,
                            q,
                            note,
                            extra
                    )
            else ->
                    purchaseFormDialogSave(
                            item as SnapshotStateList<*>,
                            scope,
                            onSaved,
                            busy,
                            err,
                            q,
                            note,
                            extra
                    )
        }
    }
}
