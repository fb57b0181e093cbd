/*
 * Runs one of nineteen bodies chosen by classId, passing each the single captured state holder and
 * returning its result as Any?. The id is fixed at construction, so one instance always runs the
 * same body.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.MutableState

/** Shared no-argument lambda that captures a single state holder; [classId] picks the body. */
class `CallSafetyKt$$ExternalSyntheticLambda2`(
    val classId: Int,
    val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? =
        when (classId) {
            // Ids 0 to 17 each map to their own call; any other value, such as 18 or -1, reaches
            // updateState.
            0 -> `LoadOnce$lambda$4`(state)
            1 -> `CallButtonsKt$ContactActions$5$3`.onClick(state)
            2 -> `CallButtonsKt$ContactActions$8`.onClick(state)
            3 -> `CallButtonsKt$ContactActions$9$1`.onClick(state)
            4 -> `CallButtonsKt$ContactActions$9$3`.onClick(state)
            5 -> `CallHistoryKt$CallRow$1`.onClick(state)
            // Same receiver as id 5 but its secondary handler, so ids 5 and 6 differ only by
            // method.
            6 -> `CallHistoryKt$CallRow$1`.onSecondaryClick(state)
            7 -> `CallUi$lambda$3$lambda$2`(state)
            8 -> `CallUi$lambda$6$lambda$5`(state)
            9 -> `CallUi$lambda$66`(state)
            10 -> `CallUi$lambda$69$lambda$68`(state)
            11 -> `CallUi$lambda$72$lambda$71$lambda$70`(state)
            12 -> `CallHistoryAlreadyOpenPolice$lambda$25$lambda$24`(state)
            13 -> `CallHistoryAlreadyOpenPolice$lambda$29$lambda$27$lambda$26`(state)
            14 -> `CallHistoryAlreadyOpenPolice$lambda$33$lambda$31$lambda$30`(state)
            15 -> `CallHistoryAlreadyOpenPolice$lambda$37$lambda$35$lambda$34`(state)
            16 -> `CallBlocksEmergencyContact$lambda$19$lambda$17$lambda$16`(state)
            17 -> `CallBlocksEmergencyContact$lambda$23$lambda$21$lambda$20`(state)
            else -> updateState(state)
        }
}
