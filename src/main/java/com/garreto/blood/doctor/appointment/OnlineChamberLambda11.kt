/*
 * Holds two mutable states and passes both, in the same order, to one of four handlers picked by
 * label. Any value other than 0, 1 or 2, including a negative one, goes to the last handler.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

/** Shared callback over two states; [label] selects the handler. */
class OnlineChamberLambda11 : Function0<Any?> {
    val label: Int
    val firstState: MutableState<Any?>
    val secondState: MutableState<Any?>

    constructor(
        firstState: MutableState<Any?>,
        secondState: MutableState<Any?>,
        label: Int
    ) {
        this.label = label
        this.firstState = firstState
        this.secondState = secondState
    }

    /**
     * Each call returns whatever the chosen handler returns, so the result type depends on label.
     */
    override fun invoke(): Any? {
        return when (label) {
            0 -> onlineChamberToggle(
                firstState,
                secondState
            )

            1 -> staffOnlinePanelLambda10(
                firstState,
                secondState
            )

            2 -> todayPatientsQueueLambda(
                firstState,
                secondState
            )

            else -> onlineChamberSelect(
                firstState,
                secondState
            )
        }
    }
}
