/*
 * A no-argument function object over a single int state holder. On each call it dispatches on
 * `$r8$classId` to one of ten targets in lab screen, follow-up, lab edit, exercise photo, photo
 * order, template and doctor tab code.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState

class `LabScreensKt$$ExternalSyntheticLambda38`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: MutableIntState?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Ids 3 and 4 both reach `LabScreensKt$LabEditScreen$2` but call different functions
        // there. Id 9, and any id outside 0 to 8, takes the RxPhotoOrderKt branch.
        return when (`$r8$classId`) {
            0 -> LabScreensKt.`$r8$lambda$lqIqWayEleY7pYpnc9hY9p2yR_Y`(`f$0`)
            1 -> `FollowUpsKt$FollowUpsPane$2$1$2`.`$r8$lambda$xdjbWa9qhr67NPOYDqriIf_8AA0`(`f$0`)
            2 -> `LabScreensKt$LabContent$6`.`$r8$lambda$XXfqkjc1h7W7eIpigjJo7TT_OTQ`(`f$0`)
            3 -> `LabScreensKt$LabEditScreen$2`.`$r8$lambda$v9wi9NcSdEAhL6xo6WYy4MDboZ0`(`f$0`)
            4 -> `LabScreensKt$LabEditScreen$2`.`$r8$lambda$8fowqN0yHrc_qfkUmNxkxxh5w7s`(`f$0`)
            5 -> `RxExercisesKt$ExPhotoDialog$1$2`.`$r8$lambda$0Z1Mj_sCT1w_7rEt8fjFUhnagf0`(`f$0`)
            6 -> `RxPhotoOrderKt$PhotoViewDialog$2$1$3`.`$r8$lambda$36CES1w0bF8rDl_Ln6EGDb0bEas`(`f$0`)
            7 -> `RxTemplatesKt$RxTemplatesPage$2$1$1`.`$r8$lambda$oX9QqjsODGuYvPbshY8GZfWCRd4`(`f$0`)
            8 -> RxDoctorTabKt.`$r8$lambda$ILIfGP9Ypt3YNXg__6NyEPNv4f0`(`f$0`)
            else -> RxPhotoOrderKt.`$r8$lambda$2QSdYn9Quh3dmK4n9h3BVTMgsPA`(`f$0`)
        }
    }
}
