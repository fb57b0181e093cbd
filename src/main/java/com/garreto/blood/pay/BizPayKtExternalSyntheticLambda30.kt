/*
 * Bundles one captured MutableState with an integer id so that many different no-argument
 * callbacks can share one class. invoke picks the target function by that id and hands it the
 * state as its only argument. The id is fixed at construction, so a given instance always routes
 * to the same function.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

/** Shared no-argument callback over one state; [`$r8$classId`] selects the lambda body to run. */
class `BizPayKt$$ExternalSyntheticLambda30`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: MutableState<*>
) : Function0<Any?> {

    /**
     * Returns whatever the selected function returns. The state in f$0 is passed through
     * unchanged, and no other input is used.
     */
    override fun invoke(): Any? {
        // Ids 0 through 22 each have their own branch. Any other id, whether negative or 23 and
        // above, falls through to the PaySheetKt function in the else branch rather than failing.
        return when (`$r8$classId`) {
            0 -> BizPayKt.`$r8$lambda$F7xsbTOdaHS6oXWyJJfCIyU6D9I`(`f$0`)
            // Ids 1 and 2 call two different functions on the same BizPayKt$BizGatewayCardBody$1
            // class, so neighbouring ids are not interchangeable even when they share a class.
            1 -> `BizPayKt$BizGatewayCardBody$1`.`$r8$lambda$apMz5Xf2NLfNO8B0_1vUEPZCNm0`(`f$0`)
            2 -> `BizPayKt$BizGatewayCardBody$1`.`$r8$lambda$2K3W_6u2EUy5o7O8Y0kD68X0uBI`(`f$0`)
            3 -> `BizPayKt$BizGatewayCardBody$5`.`$r8$lambda$dKxm0IbxZcqVHLb5yNCY5nyd12I`(`f$0`)
            4 -> `PayBusinessKt$OnlineRefundSettings$1$1`.`$r8$lambda$MfdPRI_YIidh6A_cud_sFtKbgNg`(`f$0`)
            5 -> `PayBusinessKt$PayAskAction$8`.`$r8$lambda$vVpml8vGcaaCBxWa_5j2fPg_TM4`(`f$0`)
            6 -> `PayBusinessKt$PayBizDetailDialog$1`.`$r8$lambda$MDRHqgiKJCxl1xDru9fJz1vWF7M`(`f$0`)
            7 -> `PayBusinessKt$PayBizDetailDialog$1`.`$r8$lambda$Lm6bwIGwxxzFA8dfsYq4Brkl3tU`(`f$0`)
            8 -> `PayBusinessKt$PayBizList$2$5`.`$r8$lambda$0xCJBrwPtyt_nkuigzXhR_3E0Ww`(`f$0`)
            9 -> `PayBusinessKt$PayBizList$2$5`.`$r8$lambda$3qkpS302w6dAAmumfgEO8HYy0as`(`f$0`)
            10 -> `PayBusinessKt$PayChangesBox$3`.`$r8$lambda$APh_Oc6gxneWGWwgk2ts0MEYfkw`(`f$0`)
            11 -> `PayBusinessKt$PayClaimCard$1`.`$r8$lambda$YNGJmpTvFYUlfiGsLVnov4cDMSY`(`f$0`)
            12 -> `PayBusinessKt$PayClaimCard$1`.`$r8$lambda$Zx6_IYOEfXDk0_wjDD4r4cVSSRY`(`f$0`)
            13 -> `PaySheetKt$PaySheet$2$3`.`$r8$lambda$msIIfRvLATRR2dPg_jfHNu2yNnA`(`f$0`)
            14 -> BizPayKt.`$r8$lambda$leZYvBo8UckcnNrKrfgSsNgB1u8`(`f$0`)
            15 -> PayBusinessKt.`$r8$lambda$E11cTYbioJxAExnV4nU7oEySJH8`(`f$0`)
            16 -> PayBusinessKt.`$r8$lambda$V0QIgHMnlucCyA_idtfO68gUzcE`(`f$0`)
            17 -> PayBusinessKt.`$r8$lambda$Ubuif_ghrAfS4haJg7liZqDwHT8`(`f$0`)
            18 -> PayBusinessKt.`$r8$lambda$OTrA_C5DUbMmg_0rYltyMTwKNag`(`f$0`)
            19 -> PayBusinessKt.`$r8$lambda$FvPPttyx4gAWUEYLlX14n0xcTV8`(`f$0`)
            20 -> PayBusinessKt.`$r8$lambda$AmsiNSXG3Th6SedF_zaZ8uJLq_0`(`f$0`)
            21 -> PayBusinessKt.`$r8$lambda$wmgBKJ9oWJdx9_SlfN_jeZk7Ees`(`f$0`)
            22 -> PayBusinessKt.`$r8$lambda$o17j05J43_lQ01mZvIlYLEtdyrs`(`f$0`)
            else -> PaySheetKt.`$r8$lambda$aHTa9uLFmily1WIzEUBjEjPqKdE`(`f$0`)
        }
    }
}
