/*
 * Holds one captured Compose MutableState. When invoked with no arguments, it hands that state to
 * one of thirty static handlers, picked by the integer fixed at construction. The handlers sit on
 * the follow-up, Rx detail, diet, dispense, doctor tab, editor, photo order, reviews, send,
 * status, templates and doctor patients classes, so one class serves many call sites. The instance
 * returns whatever the chosen handler returns.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// Shared lambda class: classId selects which captured lambda body runs.
class `FollowUpsKt$$ExternalSyntheticLambda1`(
    @JvmField val classId: Int,
    @JvmField val `f$0`: MutableState<*>,
) : () -> Any? {
    /**
     * Every branch passes the same single state, so the handlers differ only in what they do with
     * it.
     */
    override fun invoke(): Any? {
        // Values 0 to 28 each have their own branch. Any other value, for example 29 or -1, falls
        // through to the second FollowUpsKt handler, so renumbering a branch silently changes
        // which action an existing caller triggers.
        return when (classId) {
            0 -> FollowUpsKt.`$r8$lambda$QZbdfNHOcUD7k9RI1InBQvuF_fE`(`f$0`)
            1 -> `RxDetailKt$RxDetailDialog$5$1$1`.`$r8$lambda$M_O9o5hLy3U8vGMubu7M0kw_hyQ`(`f$0`)
            // Ids 2, 3 and 4 call three different handlers on the same owner, so the owner alone
            // does not identify the action.
            2 -> `RxDetailKt$RxDetailDialog$5$3`.`$r8$lambda$JOgwHuoAOylaifcgHeVn3bHWWCw`(`f$0`)
            3 -> `RxDetailKt$RxDetailDialog$5$3`.`$r8$lambda$YGI7YUDBKFBEYNHSQrJc7PH26Ko`(`f$0`)
            4 -> `RxDetailKt$RxDetailDialog$5$3`.`$r8$lambda$3isvddQVRz6jePLOnUDWw2UFy9A`(`f$0`)
            5 -> `RxDietKt$DietEditorDialog$8`.`$r8$lambda$0LQssj2YFJweAN2QhsOBElsW_js`(`f$0`)
            6 -> `RxDispenseSafetyKt$RxCodeOpensCard$6`.`$r8$lambda$9xIoFfPxtEwMCLKEsFCrgq8dUmM`(`f$0`)
            7 -> `RxDoctorTabKt$RxDoctorTab$4$1$1`.`$r8$lambda$BmKme2Cq0s3r4aRfGf_74I1F1tA`(`f$0`)
            8 -> `RxDoctorTabKt$RxDoctorTab$6$1`.`$r8$lambda$lBMS7Fkk53ofl_WjlsPQ2bRFQUM`(`f$0`)
            9 -> `RxDoctorTabKt$RxTeamContent$3$4`.`$r8$lambda$h4NzRyehBBbPoc9Ol0fgMAvVScA`(`f$0`)
            10 -> `RxEditorKt$MedEditDialog$2`.`$r8$lambda$7hPe5p1CEzwO5h9yfMYklcswiJM`(`f$0`)
            11 -> `RxEditorKt$RxEditorDialog$12`.`$r8$lambda$Y7XJemVfaZLhlqdIoYU1G7hRDIk`(`f$0`)
            12 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$fcdIa6QedFDD5rUSazUfqljBLeU`(`f$0`)
            13 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$cGrZ8Ptdqa9iOYdAd0gB7Sk_veA`(`f$0`)
            14 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$NXEgtQdjR0YfwC3GMazeCSiFmco`(`f$0`)
            15 -> `RxPhotoOrderKt$PhotoOrderDialog$3`.`$r8$lambda$pRDzZW2KGkOS7FDjIfLmcsF0kAA`(`f$0`)
            16 -> `RxPhotoOrderKt$PhotoOrderDialog$3`.`$r8$lambda$TIabuO_Q3Uimwbs71PKZg_Anoig`(`f$0`)
            17 -> `RxPhotoOrderKt$PhotoOrderPanel$2$2`.`$r8$lambda$0PYS0Z1lUxVa4myqU8qrZQ_iVrE`(`f$0`)
            18 -> `RxPhotoOrderKt$PhotoViewDialog$2`.`$r8$lambda$Lhx_9xOvL4j1LPLjQlnaId2HgHA`(`f$0`)
            19 -> `RxPhotoOrderKt$PhotoViewDialog$2`.`$r8$lambda$P37GacN5m7TzvvFhaD66sdmFGRA`(`f$0`)
            20 -> `RxReviewsKt$ReviewSettingsCard$2`.`$r8$lambda$piP0PeePFx6v5NzhQTOJGXJ9HZ8`(`f$0`)
            21 -> `RxSendKt$RxPickDialog$4$2$1$1$2`.`$r8$lambda$RUgvfv0hhwDTjdsD7iCAp2rCyRo`(`f$0`)
            22 -> `RxStatusKt$RxTimelineCard$1`.`$r8$lambda$l4vxInuI8zfYM0pX_dwGkBIWCAQ`(`f$0`)
            23 -> `RxTemplatesKt$RxWriteAgainPart$6$1`.`$r8$lambda$Q_q3O_irF8aLcDQPuR9tAFuvVtc`(`f$0`)
            // Ids 24 through 28 all go to DoctorPatientsKt, each to a different handler.
            24 -> DoctorPatientsKt.`$r8$lambda$9lb8JWxFejZC_tgBRUaVKOGPuw4`(`f$0`)
            25 -> DoctorPatientsKt.`$r8$lambda$9Z4iw1BdzHJ1aW9hnRoC5w1qD70`(`f$0`)
            26 -> DoctorPatientsKt.`$r8$lambda$Mwh_I_i1LVShTHh_DytNAb1jiTE`(`f$0`)
            27 -> DoctorPatientsKt.`$r8$lambda$35mnNRoF29FzsOflo2aCuA0w1V0`(`f$0`)
            28 -> DoctorPatientsKt.`$r8$lambda$dMaW0MZJBQ14ZBoFdvY6QZVEHC8`(`f$0`)
            else -> FollowUpsKt.`$r8$lambda$61MXuHaCyu2WHuGLrVX5C3z47xQ`(`f$0`)
        }
    }
}
