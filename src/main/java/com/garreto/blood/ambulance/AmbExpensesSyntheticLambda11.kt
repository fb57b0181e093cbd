/*
 * Routes a no-argument call to one of many fixed targets, handing each the single captured state
 * and returning whatever that target returns.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

/** Callback over a single state whose target is chosen by [classId]. */
class AmbExpensesSyntheticLambda11(
    val classId: Int,
    val first: MutableState<*>,
) : Function0<Any?> {
    /**
     * The constructor is public, so any Int may arrive here. Every value outside 0 to 28,
     * negatives included, takes the final branch.
     */
    override fun invoke(): Any? {
        return when (classId) {
            // The result is typed Any?, so callers that cast this object to () -> Unit simply
            // ignore the value.
            0 -> AmbExpensesKt.`$r8$lambda$4DMk9ZcdOMdscNZ2VHmxrUxTmHM`(first)
            // AmbExpensesPaneToolbar11 builds its period and add actions with exactly ids 1 and 2,
            // so renumbering these cases must be mirrored there.
            1 -> AmbExpensesPaneToolbar11.openFilter(first)
            2 -> AmbExpensesPaneToolbar11.startAdding(first)
            // Ids 3 to 28 each name a different target, even where neighbouring ids share an
            // enclosing class, so no two ids are interchangeable.
            3 -> `AmbExpensesKt$ExpenseDetail$1`.`$r8$lambda$pK1wQqPlpxRtQrCGd7oTtWKVlv0`(first)
            4 -> `AmbExpensesKt$ExpenseDetail$4`.`$r8$lambda$4aB7_MjDfH5mOoxE8EiH9_imRS0`(first)
            5 -> `AmbExpensesKt$ExpenseDialog$2$1$4`.`$r8$lambda$d9RuWO4Grf_Kxm8JBEBfabbPjoE`(first)
            6 -> `AmbExpensesKt$ExpenseDialog$2$1$4`.`$r8$lambda$ro0oOtUk_pq63GIh_crKr1HYuVA`(first)
            7 -> `AmbFareKt$DestPicker$6`.`$r8$lambda$Z6AaHf4MAkixDl_M3CY_WF23IjQ`(first)
            8 -> `AmbSchedPatientKt$MySchedCard$1`.`$r8$lambda$SywXzKzx8sW4JJAbcQNp2JBbkIw`(first)
            9 -> `AmbSchedPatientKt$MySchedCard$2$3`.`$r8$lambda$I_AQ_ArsRDL1ZeXigVB8mPOY9Xk`(first)
            10 -> `AmbSchedPatientKt$SchedRequestDialog$3$1$1`.`$r8$lambda$DWPy_WUtIyUIkqymdAXQd_3_m6k`(first)
            11 -> `AmbSchedPatientKt$SchedRequestDialog$3$1$1`.`$r8$lambda$3eEbB1RokYkW2h3QnopNLnzYGXs`(first)
            12 -> `AmbScheduledKt$SchedDetail$1$2`.`$r8$lambda$OlQWOrGnBqwdYlqANxI3fUdX9Vc`(first)
            13 -> `AmbScheduledKt$SchedDetail$2$3`.`$r8$lambda$k3P3BbhX4omQIaclBr8y9fRsgxs`(first)
            14 -> `AmbTripHistoryKt$AmbTripHistory$2$2`.`$r8$lambda$Jx3PSuIvexwj_s5tKxEhNMheWi8`(first)
            15 -> `AmbulanceCallsSectionKt$AmbulanceCallsSection$4$3`.`$r8$lambda$Qlh_GeqNfHOg87_lIg8OXUk0ioo`(first)
            16 -> `AmbulanceEditDialogKt$AmbulanceEditDialog$2`.`$r8$lambda$DHzQnxhlIRjqrG3CJXB9bKtRSTM`(first)
            17 -> `AmbulanceEditDialogKt$AmbulanceEditDialog$7`.`$r8$lambda$m7mhhveYTkM0Xo_a0mMPZEvnd2c`(first)
            18 -> `AmbulanceFinderKt$AmbulanceFinder$9`.`$r8$lambda$m7Rcd2ULlnZah_rgqzautKAjw70`(first)
            19 -> `AmbulanceFinderKt$AmbulanceFinder$9`.`$r8$lambda$NuF91DKchLfBh_LHo600q6Qx6LY`(first)
            20 -> `AmbulanceFinderKt$AmbulanceFinder$9`.`$r8$lambda$Ghz58KFwtV2JMp5xMp1vPtMBST8`(first)
            21 -> `AmbulanceRequestDialogKt$AmbulanceRequestDialog$5`.`$r8$lambda$pkRGz05fSJ52LMmSDrYlT6W06vU`(first)
            22 -> `AmbulanceRequestDialogKt$AmbulanceRequestDialog$5`.`$r8$lambda$QyljhYKOkZchWEgRYA6jk_UlJnw`(first)
            23 -> `AmbulanceRequestScreenKt$AmbulanceRequestScreen$6`.`$r8$lambda$pj9WU24_el_tJTgmK9DRJmsZysI`(first)
            24 -> `AmbulanceRequestScreenKt$AmbulanceRequestScreen$6`.`$r8$lambda$ZhDUdt4VYkvenPaG4FPLRF1EDds`(first)
            25 -> `AmbulanceRequestScreenKt$AmbulanceRequestScreen$6`.`$r8$lambda$6bT8Gw28j61qoPEaocu67EhFvKI`(first)
            26 -> `AmbulanceRequestScreenKt$AmbulanceRequestScreen$6$1$18`.`$r8$lambda$iPR8QcyCGF8jYS34FJyYrOdmw4E`(first)
            27 -> `FacilityPickerKt$FacilityDialog$6`.`$r8$lambda$BLbB7txnGkIRaFlxmqyEondenck`(first)
            // A case added after 28 takes that id away from the default branch, which otherwise
            // serves every unlisted id.
            28 -> `LocationInputKt$LocationInput$10`.`$r8$lambda$eMZthBeZOVf9UrWeRSrE5Rg2T88`(first)
            else -> `LocationInputKt$LocationInput$6$3`.`$r8$lambda$RWQo2tUunvDIx0f2lgIQ3Iuk9YM`(first)
        }
    }
}
