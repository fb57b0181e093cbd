/*
 * Binds one state holder to one of thirty actions that take it as their only argument, so each
 * action can be passed around as a plain callback with no arguments. The constructor stores the id
 * and the state. invoke forwards that exact state instance to the target the id selects and
 * returns that target's result. The state is neither read nor written here, so any change to it
 * happens in the target.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class `HomeCareKt$$ExternalSyntheticLambda13`(classId: Int, state: MutableState<*>?) : Function0<Any?> {
    /**
     * Chooses the target; every id outside 0 through 28 reaches the final branch.
     */
    @JvmField val `$r8$classId`: Int = classId
    /**
     * May be null; it is passed on as is, so the target decides how a null holder is handled.
     */
    @JvmField val `f$0`: MutableState<*>? = state

    override fun invoke(): Any? {
        // Every call forwards the same stored holder, so calls on one instance share one state.
        // For example, two instances built with ids 3 and 7 over the same holder both hand that
        // one object to their HomeCareKt$HomeCareList$3$1$1 targets, and a change made by one is
        // seen by the other.
        return when (`$r8$classId`) {
            0 -> HomeCareKt.`$r8$lambda$YAlSALebuRD4cq26IMAC_UsswYI`(`f$0`)
            1 -> `HomeBookPatientKt$HomeBookingScreen$2`.`$r8$lambda$YBH12hFh8E0EPJEYK4kknkHrXQ0`(`f$0`)
            2 -> `HomeBookProKt$HomeDoneScreen$1$1`.`$r8$lambda$vgaxcsRT38e1HXngWZp0oC8BYmw`(`f$0`)
            3 -> `HomeCareKt$HomeCareList$3$1$1`.`$r8$lambda$bf5g3eDuO45mOIfboAdpYOYMBC8`(`f$0`)
            4 -> `HomeCareKt$HomeCareList$3$1$1`.`$r8$lambda$RpHmcbbxQllbhLoaEa4uwYauGMs`(`f$0`)
            5 -> `HomeCareKt$HomeCareList$3$1$1`.`$r8$lambda$xvCvLluF5bEZUDdwaiX0H7_FV2s`(`f$0`)
            6 -> `HomeCareKt$HomeCareList$3$1$1`.`$r8$lambda$KFJ6r_ansn0WbTY_GFmo08t6eV4`(`f$0`)
            7 -> `HomeCareKt$HomeCareList$3$1$1`.`$r8$lambda$Gg6JN5S3UN4WZbXtX7B_4y7wMU8`(`f$0`)
            8 -> `HomeCareKt$HomeRateDialog$1`.`$r8$lambda$xQmX94_J0EAwb_qQ_y87RnQDKYI`(`f$0`)
            9 -> `HomeCareKt$MyHomeCareCard$4`.`$r8$lambda$xKXcaa_SgR6mXzvWEzzL1DYJ62Y`(`f$0`)
            10 -> `HomeCareKt$MyHomeCareCard$4`.`$r8$lambda$3prKnb5OoJIBz3p9U8CrZdxM0yQ`(`f$0`)
            11 -> `HomeSettingsPartsKt$HomeCareSettingsPart$1$2`.`$r8$lambda$eS5_Zn13jl6yPiRYee9HhC7tIRY`(`f$0`)
            12 -> `HomeSettingsPartsKt$HomeCareSettingsPart$1$2`.`$r8$lambda$5SWzRYD3WFf03CPCLsR7NuFrjgo`(`f$0`)
            13 -> `HomeSettingsPartsKt$HomePayPart$3$2`.`$r8$lambda$PQJGl8LhULsoA4qupRZcs7z_bjQ`(`f$0`)
            14 -> `HomeSettingsPartsKt$HomePayPart$5$1`.`$r8$lambda$nJ8euudjOQp2U7CVDAnRAzZc_ss`(`f$0`)
            15 -> `SafetyCheckinKt$SafetyCard$7`.`$r8$lambda$cSEzEE2d9rSGRbxi_W_8TLTNtqc`(`f$0`)
            16 -> `SafetyCheckinKt$SafetyGoScreen$4$4`.`$r8$lambda$sOobL6Gfd1aPV8NPkFB5vXN62ZA`(`f$0`)
            17 -> HomeBookPatientKt.`$r8$lambda$l_BoRIX5mnOtzNYIMguuEuOYOig`(`f$0`)
            18 -> HomeBookPatientKt.`$r8$lambda$TXeRhduuvSb3N9YWlONaQGdABKc`(`f$0`)
            19 -> HomeBookPatientKt.`$r8$lambda$lmVo_cJ59heSnbHUGwVD_jFuzwc`(`f$0`)
            20 -> HomeBookPatientKt.`$r8$lambda$rZ0rxHxH1WG0fBrSZrmRA6Hmu6c`(`f$0`)
            21 -> HomeBookPatientKt.`$r8$lambda$EBuB_OqjJgXTrOlK319EP8xWvBU`(`f$0`)
            22 -> HomeBookProKt.`$r8$lambda$jp_twoBtGz_h5Wgd6G_yRSPJafM`(`f$0`)
            23 -> HomeBookProKt.`$r8$lambda$vMlgyYVTaySDA18425PIF4j6hx0`(`f$0`)
            24 -> HomeBookProKt.`$r8$lambda$IBCo7axHKMj8tLGG6vbkJ0JQi94`(`f$0`)
            25 -> HomeBookProKt.`$r8$lambda$C9Sysf7rI5qBgMNaGqFFxIGB2d0`(`f$0`)
            26 -> HomeBookProKt.`$r8$lambda$Iz7bU38BmGHSzc1pBZzS2yLeR24`(`f$0`)
            27 -> HomeBookProKt.`$r8$lambda$Ywp4sCk2Nj9TIGQiGZayq7P6sZE`(`f$0`)
            28 -> HomeBookUiKt.`$r8$lambda$g3ltCMLpe638ScEivIc566fkPp8`(`f$0`)
            else -> HomeBookUiKt.`$r8$lambda$NkNHkD0xNdQkKqMH6e3aDKziyJo`(`f$0`)
        }
    }
}
