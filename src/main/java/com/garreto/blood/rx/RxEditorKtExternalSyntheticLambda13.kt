/*
 * Captures a coroutine scope and a snackbar host state, and hands both, with a String argument, to
 * either an RxEditorKt function or a MyPrescriptions row function.
 */
package com.garreto.blood.rx

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda13`(
    coroutineScope: CoroutineScope?,
    snackbarHostState: SnackbarHostState?,
    classId: Int
) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: CoroutineScope? = coroutineScope
    @JvmField val `f$1`: SnackbarHostState? = snackbarHostState

    override fun invoke(arg: Any?): Any? {
        // The cast runs before dispatch, so a non-String argument throws for either id, while null
        // passes through.
        val str = arg as String?
        return when (`$r8$classId`) {
            0 -> RxEditorKt.`$r8$lambda$CnFDYspPuvLm6fSm_8oMGho_Q7w`(`f$0`, `f$1`, str)
            else -> `MyPrescriptionsKt$MyPrescriptionsBody$6$rows$1$1$1`.`$r8$lambda$AISz1Nffr_grN5iKnAkJ0sfztYw`(`f$0`, `f$1`, str)
        }
    }
}
