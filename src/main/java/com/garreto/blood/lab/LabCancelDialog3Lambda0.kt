/*
 * Packs the captured values for one of two actions into a single function-object type. The first
 * public constructor stores classId 0 for the cancel-dialog action, and the second stores classId
 * 1 for labRequestsTabMoreNote. invoke casts the untyped fields back and calls the matching
 * function.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope

/** Shared no-argument lambda; the constructor used sets [classId], which picks the wrapped body. */
class LabCancelDialog3Lambda0 private constructor(
    private val classId: Int,
    private val scope: CoroutineScope,
    private val busy: MutableState<*>,
    private val errorMsg: MutableState<*>,
    private val note: MutableState<*>,
    private val payload: Any?,
    private val reason: MutableState<*>,
    private val extra: Any?,
) : (() -> Any?) {
    constructor(
        scope: CoroutineScope,
        busy: MutableState<*>,
        errorMsg: MutableState<*>,
        note: MutableState<*>,
        order: LabOrder,
        reason: MutableState<*>,
        onDone: () -> Unit,
    ) : this(0, scope, busy, errorMsg, note, order, reason, onDone)

    constructor(
        scope: CoroutineScope,
        busy: MutableState<*>,
        id: Long,
        errorMsg: MutableState<*>,
        note: MutableState<*>,
        reason: MutableState<*>,
        extra: MutableState<*>,
    ) : this(1, scope, busy, errorMsg, note, id, reason, extra)

    /**
     * The casts are unchecked and hold only because each constructor pairs its classId with the
     * types its branch expects. Any classId other than 0 takes the second branch.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> labCancelDialog3Action(
            scope,
            busy as MutableState<Boolean>,
            errorMsg as MutableState<String?>,
            note as MutableState<String>,
            payload as LabOrder,
            reason as MutableState<String?>,
            extra as () -> Unit,
        )
        else -> labRequestsTabMoreNote(
            scope,
            busy as MutableState<Boolean>,
            payload as Long,
            errorMsg as MutableState<String?>,
            note as MutableState<String>,
            reason as MutableState<String?>,
            extra as MutableState<String?>,
        )
    }
}
