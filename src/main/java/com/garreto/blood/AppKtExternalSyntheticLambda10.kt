/*
 * Bundles a coroutine scope, a Context, a MutableIntState, a SnapshotStateList and three
 * MutableStates into a no-argument function object whose invoke hands them to one of five static
 * routines chosen by classId. The public constructors differ in parameter order and in the id they
 * set, and each maps its arguments into the one private field layout, so a field's name does not
 * always tell which caller argument it holds.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda10` private constructor(
    val scope: CoroutineScope,
    val context: Context,
    val state: MutableState<*>,
    val intState: MutableIntState,
    val list: SnapshotStateList<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val classId: Int
) : () -> Any? {

    /**
     * Fixes classId at 0, and the arguments fill the fields in their listed order.
     */
    constructor(
        coroutineScope: CoroutineScope,
        context: Context,
        mutableState: MutableState<*>,
        mutableIntState: MutableIntState,
        snapshotStateList: SnapshotStateList<*>,
        mutableState2: MutableState<*>,
        mutableState3: MutableState<*>
    ) : this(
        coroutineScope,
        context,
        mutableState,
        mutableIntState,
        snapshotStateList,
        mutableState2,
        mutableState3,
        0
    )

    /**
     * Sets classId 4 and stores mutableIntState2 in thirdState, which the else branch of invoke
     * casts back to MutableIntState, so an id outside 0 to 3 reached through another constructor
     * needs an int state in that slot.
     */
    constructor(
        coroutineScope: CoroutineScope,
        mutableIntState: MutableIntState,
        mutableIntState2: MutableIntState,
        context: Context,
        snapshotStateList: SnapshotStateList<*>,
        mutableState: MutableState<*>,
        mutableState2: MutableState<*>
    ) : this(
        coroutineScope,
        context,
        mutableState,
        mutableIntState,
        snapshotStateList,
        mutableState2,
        mutableIntState2,
        4
    )

    /**
     * Lets the caller choose the id, with mutableState2 landing in secondState and context moving
     * to the second field.
     */
    constructor(
        coroutineScope: CoroutineScope,
        mutableState: MutableState<*>,
        mutableIntState: MutableIntState,
        mutableState2: MutableState<*>,
        context: Context,
        snapshotStateList: SnapshotStateList<*>,
        mutableState3: MutableState<*>,
        classId: Int
    ) : this(
        coroutineScope,
        context,
        mutableState,
        mutableIntState,
        snapshotStateList,
        mutableState2,
        mutableState3,
        classId
    )

    override fun invoke(): Any? {
        return when (classId) {
            0 -> AppKt.`$r8$lambda$P0zZrLOi95KsunChrJCc9J44mk0`(scope, context, state, intState, list, secondState, thirdState)
            1 -> `AppKt$App$36$25`.`$r8$lambda$cxZNzRfMvhXi5Ng22u8d4Cc2Sbs`(scope, context, state, intState, list, secondState, thirdState)
            2 -> `AppKt$App$36$25`.`$r8$lambda$UW_SuSB7WtthHYlBFcoWgPmT75c`(scope, context, state, intState, list, secondState, thirdState)
            3 -> `AppKt$App$36$32`.`$r8$lambda$Sv6FDL8_NxfRdIxfG4G0zK5S80c`(scope, context, state, intState, list, secondState, thirdState)
            else -> `AppKt$App$36$32`.`$r8$lambda$0RzbX2RdqgZfQ1GxZw5pJbuxbg0`(scope, intState, thirdState as MutableIntState, context, list, state, secondState)
        }
    }
}
