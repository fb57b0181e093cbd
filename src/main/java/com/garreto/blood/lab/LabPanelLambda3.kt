/*
 * Captures two untyped values and, when called with no argument, casts them for one of four bodies
 * chosen by classId. Id 0 takes a CoroutineScope and a MutableState, id 1 a Function1 and a
 * MutableState, id 2 a Function1 and a nullable Int, and any other id a MutableIntState and a
 * MutableState.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LabPanelLambda3 : (() -> Any?) {
    // Picks the lambda body this instance stands for.
    val classId: Int
    val first: Any?
    val second: Any?

    constructor(classId: Int, first: Any?, second: Any?) {
        this.classId = classId
        this.first = first
        this.second = second
    }

    /**
     * The three-argument constructor does not check that first and second suit the id, so a
     * mismatch only throws here when invoke casts them.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> scopedStateLambda(
            first as CoroutineScope,
            second as MutableState<*>
        )
        1 -> LabCollectorsLabCollectorPart424.labCollectorPartLambda(
            first as Function1<*, *>,
            second as MutableState<*>
        )
        // second is cast to Int?, so it may be null in this branch only.
        2 -> LabPricesEditorLabBillTestPicker33.labBillTestPickerLambda(
            first as Function1<*, *>,
            second as Int?
        )
        else -> {
            // Reached for classId 3 from the two-argument constructor, and also for any id outside
            // 0 to 2 given to the general constructor.
            val state = second as MutableState<*>
            priceStateLambda(first as MutableIntState, state)
        }
    }

    /**
     * Stores the counter in first and the state in second, the reverse of the parameter order,
     * which is the layout the else branch expects.
     */
    constructor(state: MutableState<*>, counter: MutableIntState) {
        classId = 3
        second = state
        first = counter
    }
}
