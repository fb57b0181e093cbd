/*
 * Carries two MutableState captures. On invoke it hands both of them, plus the single argument, to
 * one of thirteen targets picked by $r8$classId. The argument type depends on the branch: most
 * take a String, but others take RxTarget, Boolean, Lab, RxSent or Rx. A holder must therefore
 * only be called with the value type its id expects. Ids 0 through 11 each match one branch, and
 * any other id reaches the Rx branch.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// Shared lambda holder; $r8$classId selects which captured lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda27` : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: MutableState<*>
    @JvmField val `f$1`: MutableState<*>

    /**
     * The captures come first and the id last, which is the reverse of the id-first order used by
     * the single-state holders in this package.
     */
    constructor(firstState: MutableState<*>, secondState: MutableState<*>, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = firstState
        this.`f$1` = secondState
    }

    /**
     * Only the argument is cast. A null or mistyped value throws before the target is called, and
     * the target's return value is passed back unchanged.
     */
    override fun invoke(value: Any?): Any? {
        return when (this.`$r8$classId`) {
            0 -> RxSendKt.`$r8$lambda$xzbf4K2E2oE7UGGxQR6xDqtKhsw`(this.`f$0`, this.`f$1`, value as String)
            1 -> `DoctorPatientsKt$RxPatientAddDialog$2`.`$r8$lambda$wrPjk9xlGyXRx6Soi_iwCKsV1b0`(this.`f$0`, this.`f$1`, value as String)
            2 -> `LabScreensKt$LabEditScreen$2`.`$r8$lambda$KXuvPRU4tcYw2UA_ClXUUKXXnYI`(this.`f$0`, this.`f$1`, value as String)
            3 -> `PharmacyOrderDialogsKt$OnlineSettingsDialog$2`.`$r8$lambda$DnNLJPnnh3Y_YRJeoZPn6Oewiwo`(this.`f$0`, this.`f$1`, value as String)
            // Ids 4 and 9 both take an RxTarget but reach different targets, so the id, not the
            // argument type, decides the behaviour.
            4 -> `RxDoctorTabKt$RxDoctorTab$6$2`.`$r8$lambda$SQ5BF6OZjriKVytgHsK3EYhFyus`(this.`f$0`, this.`f$1`, value as RxTarget)
            // Ids 5, 6 and 7 all call into the same RxEditorDialog holder. Id 7 differs only in
            // taking a Boolean instead of a String.
            5 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$UHZSIvCGOePyZ7sqUpwesndH1qM`(this.`f$0`, this.`f$1`, value as String)
            6 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$jgG0hrL0g3lKdff4lD2KEHQcQHY`(this.`f$0`, this.`f$1`, value as String)
            7 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$I9cWc9RyvaN8WI248SAfHNmR8h0`(this.`f$0`, this.`f$1`, value as Boolean)
            8 -> `RxTemplatesKt$TplSaveSheet$3`.`$r8$lambda$rezKsEhulahDIUUH6h52ygM70cE`(this.`f$0`, this.`f$1`, value as String)
            9 -> FollowUpsKt.`$r8$lambda$TN8crILI2CA_cJ3UJ4GApCVSe88`(this.`f$0`, this.`f$1`, value as RxTarget)
            10 -> LabScreensKt.`$r8$lambda$NlLQ1aT0HQCHblNg2mhIK5LnOLY`(this.`f$0`, this.`f$1`, value as Lab)
            11 -> LabScreensKt.`$r8$lambda$Nk0pmKhbMhVDv2uCmnoqiUUCTf4`(this.`f$0`, this.`f$1`, value as RxSent)
            else -> RxSendKt.`$r8$lambda$8fEx4UfgAC5M5_pJPpFjdzt7so4`(this.`f$0`, this.`f$1`, value as Rx)
        }
    }
}
