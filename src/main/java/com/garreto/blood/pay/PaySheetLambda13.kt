/*
 * Wraps one-argument callbacks: invoke casts its single argument to the type the chosen target
 * expects and returns that target's result, with the classId field picking the target.
 */
package com.garreto.blood.pay

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class PaySheetLambda13(classId: Int) : Function1<Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId

    /**
     * Ids 1, 2 and any id of 4 or more take a SemanticsPropertyReceiver, 0 takes a PayRequest and
     * 3 takes a String; an argument of the wrong type for the id throws ClassCastException, while
     * null passes every cast.
     */
    override fun invoke(argument: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> PaySheetKt.`$r8$lambda$MFEXqG7NeAJQ9ehIOG1piDig3uU`(argument as PayRequest?)
            1 -> `BizPayKt$PayResultDialog$2`.`$r8$lambda$qoc7NsLOK8E9bDpht5W_6k3HXRg`(argument as SemanticsPropertyReceiver?)
            2 -> `PayBusinessKt$BizPaymentsDialog$2`.`$r8$lambda$S5wTD8TLlroo3ULKrhvSPD6l7Kk`(argument as SemanticsPropertyReceiver?)
            3 -> `PaySheetKt$PayReportDialog$2`.`$r8$lambda$m0I_OwEdaMqfwAGEuA1A7Uk5g74`(argument as String?)
            else -> `PaySheetKt$PaySheetDialog$2`.`$r8$lambda$mg9M7E1LEtSXYBDp5ly4syUbwQo`(argument as SemanticsPropertyReceiver?)
        }
    }
}
