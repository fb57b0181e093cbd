/*
 * Holds one MutableState and routes a single argument, together with that state, to one of thirty
 * handler functions. These sit inside rx dialogs such as FreeMedDialog, PharmacyPickDialog,
 * RxDeliveredDialog, MedEditDialog and RxEditorDialog. The classId picks the handler, and every
 * handler gets the same state as its first argument.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.shop.sale.ShopItemLite

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$FreeMedDialog$1$$ExternalSyntheticLambda0`(
    classId: Int,
    mutableState: MutableState<*>?
) : Function1<Any?, Any?> {
    /**
     * Passed as the first constructor argument, ahead of the state.
     */
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: MutableState<*>? = mutableState

    /**
     * Each branch casts the argument itself, so the expected type depends on the id; most branches
     * expect a nullable String.
     */
    override fun invoke(arg: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> `RxEditorKt$FreeMedDialog$1`.`$r8$lambda$A7xtqzF_trdabOBffHw7oy9x9aw`(`f$0`, arg as String?)
            1 -> `RxActivitySectionKt$PharmacyPickDialog$3$3$1$1$1`.`$r8$lambda$Xb1dOFCYYw4oWC55dITY3S6d7_o`(`f$0`, arg as String?)
            2 -> `RxActivitySectionKt$PharmacyPickDialog$3$3$1$1$1`.`$r8$lambda$ZRMpRyHyqEJhG7ycHKGukQy6_jM`(`f$0`, arg as String?)
            3 -> `RxActivitySectionKt$WithdrawDialog$2`.`$r8$lambda$JTSjU2hcQrs97tTHcJ98Cc40LEE`(`f$0`, arg as String?)
            4 -> `RxCancelKt$RxCancelDialog$3`.`$r8$lambda$E9YLhuZ1u4uJixdbJ2oEkd6rHwI`(`f$0`, arg as String?)
            // Ids 5 to 10 all go to RxDeliveredDialog handlers.
            5 -> `RxDeliverPickKt$RxDeliveredDialog$3`.`$r8$lambda$2RmKvChLbm5E7DxQ1_RFu4rRjmk`(`f$0`, arg as String?)
            6 -> `RxDeliverPickKt$RxDeliveredDialog$3`.`$r8$lambda$6g1Q7XmLk1L6WMJqYsRv_pmhKaY`(`f$0`, arg as String?)
            7 -> `RxDeliverPickKt$RxDeliveredDialog$3`.`$r8$lambda$mxRbJ71I7U0Cejgn26d_zJ19_4A`(`f$0`, arg as String?)
            8 -> `RxDeliverPickKt$RxDeliveredDialog$3`.`$r8$lambda$KEzOGcWU1strVVDk0CAIgAjJW3M`(`f$0`, arg as String?)
            // Id 9 is the one branch that expects a ShopItemLite, so passing a String here throws
            // ClassCastException.
            9 -> `RxDeliverPickKt$RxDeliveredDialog$3`.`$r8$lambda$CocsxY0gQITOKSSyfl0K2TVf_Mo`(`f$0`, arg as ShopItemLite?)
            10 -> `RxDeliverPickKt$RxDeliveredDialog$3`.`$r8$lambda$2GjgM3mUUfxSxHpWDcAu8GvaTyw`(`f$0`, arg as String?)
            11 -> `RxDetailKt$RxDetailDialog$5$3`.`$r8$lambda$4f__AaYIXlOj6igrRgn_V4R_9Us`(`f$0`, arg as String?)
            12 -> `RxDetailKt$RxDetailDialog$5$3`.`$r8$lambda$zIOgZR2gtaSKOdBT45dwZ5Q4vCo`(`f$0`, arg as String?)
            13 -> `RxDispenseSafetyKt$GivenPickDialog$3`.`$r8$lambda$AKnZs0JN9bL8NFW16Fq6SP2IkS0`(`f$0`, arg as String?)
            // Id 14 takes a List, and the cast checks only that the argument is a List, so element
            // types are not checked here.
            14 -> `RxDoctorTabKt$RxAssistScreen$9`.`$r8$lambda$v_17E_AC9bUp1jC0wqmenKtXJEw`(`f$0`, arg as List<*>?)
            // FreeMedDialog handlers sit at ids 0, 15 and 16 rather than in one run.
            15 -> `RxEditorKt$FreeMedDialog$1`.`$r8$lambda$OlhlZtasTII0ym50YszqYxrhQ_4`(`f$0`, arg as String?)
            16 -> `RxEditorKt$FreeMedDialog$1`.`$r8$lambda$pdoRQhBHaEs70X0rQZbuNhUKDVk`(`f$0`, arg as String?)
            // Ids 17 to 24 all go to MedEditDialog handlers.
            17 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$6ieg0FByl_zEJhoih9GwgrjEwwI`(`f$0`, arg as String?)
            18 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$OIe9wexDP8LcUezWlMb6qEPqvec`(`f$0`, arg as String?)
            19 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$17_QBGMhQQCMQws8Diw0kzxKvWE`(`f$0`, arg as String?)
            20 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$xqzqpCDHOzshDIKUqZDr6BDb1GI`(`f$0`, arg as String?)
            21 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$IpQTLGBfiXg7GrW355MAzLNPAcc`(`f$0`, arg as String?)
            22 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$9PtmZEQghUac6kX2ebK2IRfeO1Y`(`f$0`, arg as String?)
            23 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$I4HpAaL_AgpIAcAb7PMtZJELbgA`(`f$0`, arg as String?)
            24 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$kB48kCc11nkEGRacBbt4iuHlv1A`(`f$0`, arg as String?)
            // Ids 25 to 28 go to RxEditorDialog handlers. The else branch takes 29 and above as
            // well as negatives, so an unknown id silently reaches the last RxEditorDialog
            // handler.
            25 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$sCGwopVGJT5bSu68Fty5ihBUIy8`(`f$0`, arg as String?)
            26 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$k_GQ8YMlaAbpoKsOb0fQQz2jz2I`(`f$0`, arg as String?)
            27 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$bsMDlsAOTa6hddIOQn9sZ4MdK2g`(`f$0`, arg as String?)
            28 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$w7LbyMusj1Vi509xCzujrKYkwRc`(`f$0`, arg as String?)
            else -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$_7qTegC9Dm0TGUbgMjXp5jbiGBg`(`f$0`, arg as String?)
        }
    }
}
