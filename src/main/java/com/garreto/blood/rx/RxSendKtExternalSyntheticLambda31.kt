/*
 * Wraps one MutableState and routes each single-argument call to one of twenty-seven targets
 * spread over many screen files. The id fixes both the target and the expected argument type. Most
 * branches take a String, but others take Rx, RxTarget, Int?, Long?, Boolean, Pair or SheetValue.
 * Ids 0 to 25 have their own branch, and any other id, 26 included, reaches the SheetValue branch.
 */
package com.garreto.blood.rx

import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState

// Shared lambda holder; $r8$classId selects which captured lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda31` : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: MutableState<*>

    /**
     * The id is the first parameter and the state the second, the opposite of the capture-first
     * order of the two-state holder.
     */
    constructor(classId: Int, mutableState: MutableState<*>) {
        this.`$r8$classId` = classId
        this.`f$0` = mutableState
    }

    /**
     * f$0 is already typed, so only the argument is cast. A wrong argument type for the chosen id
     * throws before the target runs.
     */
    override fun invoke(value: Any?): Any? {
        return when (this.`$r8$classId`) {
            0 -> RxSendKt.`$r8$lambda$qtOFSdFBup3CS52Gc413WEn0Y1I`(this.`f$0`, value as Rx)
            1 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$iRut3VDah16m9Wf8yuVPqyqkUSA`(this.`f$0`, value as String)
            2 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$C4oWttB2qthNWgKPfNJyd9K2AN0`(this.`f$0`, value as String)
            3 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$dXH_UMEID_lYcDGOpUDaB3aRS_Q`(this.`f$0`, value as String)
            // This casts to a nullable Int, so null is accepted here, unlike the String branches,
            // where a null argument throws.
            4 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$4vCN5j7po__t_1z6anYwdTpswDs`(this.`f$0`, value as Int?)
            5 -> `RxPhotoOrderKt$PhotoOrderDialog$3`.`$r8$lambda$yGJHWqyIYPlDTqp_JDzJESoRseI`(this.`f$0`, value as String)
            6 -> `RxPhotoOrderKt$PhotoOrderDialog$3`.`$r8$lambda$aidosoVrgK0jD3G9Ehtbct4T2iE`(this.`f$0`, value as String)
            7 -> `RxPhotoOrderKt$PhotoOrderDialog$3`.`$r8$lambda$xxvhv6kTKLZrw5c_e_hScXep4S4`(this.`f$0`, value as String)
            8 -> `RxPhotoOrderKt$PhotoOrderDialog$3`.`$r8$lambda$6zPn1LCEPVMHH2EJdYAGc5fSbvw`(this.`f$0`, value as Boolean)
            9 -> `RxReviewsKt$ReviewReadDialog$3$2`.`$r8$lambda$o0GaPBut8p8dPmDNxFw9zs4hWcE`(this.`f$0`, value as String)
            10 -> `RxReviewsKt$ReviewSettingsDialog$2`.`$r8$lambda$ZtZ4Yqx0_ipVruWakKuLYh9FnCQ`(this.`f$0`, value as String)
            11 -> `RxReviewsKt$ReviewSettingsDialog$2`.`$r8$lambda$9xXvN9g2ZJ5o71b0aaXS0N7PB2E`(this.`f$0`, value as String)
            12 -> `RxTemplatesKt$TplPickSheet$2`.`$r8$lambda$AJgybSaITNe1xE5uXVxBIYdBUAk`(this.`f$0`, value as String)
            // Ids 13, 16 and 17 all accept an Rx, and 14 and 15 accept an RxTarget, but each
            // reaches a separate target. Ids that share an argument type are therefore not
            // interchangeable.
            13 -> DoctorPatientsKt.`$r8$lambda$s1B0x9AAnBlp3_2ScPEedV2kiz8`(this.`f$0`, value as Rx)
            14 -> DoctorPatientsKt.`$r8$lambda$4eEJIEGKzCG_596QXU9gl5odCwI`(this.`f$0`, value as RxTarget)
            15 -> DoctorPatientsKt.`$r8$lambda$ytPvvFU7KumFaYi4QS0_w3sHlgI`(this.`f$0`, value as RxTarget)
            16 -> DoctorPatientsKt.`$r8$lambda$FIwiXjwN7PK0W32iLnE8cVjJMMg`(this.`f$0`, value as Rx)
            17 -> DoctorPatientsKt.`$r8$lambda$CDpKaTCudFtMIY0ZB3SWvRVWOO0`(this.`f$0`, value as Rx)
            18 -> LabReportViewKt.`$r8$lambda$1xzN9f2m6QPUuatJ_L6Ql8TDj_c`(this.`f$0`, value as String)
            // The cast to a nullable Long lets null through, so the target must handle a missing
            // value.
            19 -> MedAlarmDialogKt.`$r8$lambda$SxhcbB5HwElfg_CoCyQb_gQMunc`(this.`f$0`, value as Long?)
            20 -> PharmacyOrderDialogsKt.`$r8$lambda$q0rtlyElJwhDRoSBPuBsWl2r_Sw`(this.`f$0`, value as String)
            // The Pair<*, *> cast checks only that the value is a Pair. Its element types are not
            // checked here, so a wrong element type surfaces only inside the target.
            21 -> PharmacyOrderDialogsKt.`$r8$lambda$nVSp_Zi9DfN9wcNH04ouWPE93NY`(this.`f$0`, value as Pair<*, *>)
            22 -> RxActivitySectionKt.`$r8$lambda$RlQYa3xG3h99PyXncqgw5IP_2hQ`(this.`f$0`, value as String)
            23 -> RxDetailKt.`$r8$lambda$GkTRdcb_B03DW1rdFWtD_tvwHh8`(this.`f$0`, value as String)
            24 -> RxDoctorTabKt.`$r8$lambda$6zPExTPcviQlpEHzirv7i1H7NFM`(this.`f$0`, value as String)
            25 -> RxPhotoOrderKt.`$r8$lambda$ter4qJcs81QgX4nNKyS8L5yCMo4`(this.`f$0`, value as Pair<*, *>)
            else -> RxTemplatesKt.`$r8$lambda$F72iNb6NHiQZOozyGReBR84Dzg0`(this.`f$0`, value as SheetValue)
        }
    }
}
