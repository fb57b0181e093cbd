/*
 * Wraps a single Compose MutableState in a no-argument function object, so one class can stand in
 * for many separate callbacks. The constructor fixes an integer selector and the state. Each call
 * to invoke passes that same state to the one static body the selector picks and returns that
 * body's result unchanged. Nothing is cached between calls, so every invocation reruns the chosen
 * body.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

/** Runs one of several state-bound lambda bodies, chosen by [`$r8$classId`]. */
class `MedFindKt$$ExternalSyntheticLambda10` : () -> Any? {
    /**
     * Read on every invoke: ids 0 through 27 each have their own branch, and any other value,
     * including a negative one, falls to the final else body.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * Handed unchanged as the only argument to whichever body is selected; the wrapper itself
     * never reads or writes it.
     */
    @JvmField
    val `f$0`: MutableState<*>

    /**
     * Both values are stored once and never reassigned, so an instance always dispatches to the
     * same body with the same state.
     */
    constructor(classId: Int, mutableState: MutableState<*>) {
        this.`$r8$classId` = classId
        this.`f$0` = mutableState
    }

    override fun invoke(): Any? {
        // For example, id 5 runs the first of the three PharmacyListKt$NearbyPharmacies$6 bodies,
        // while id 40 matches no listed case and runs the final PharmacyPanesKt body.
        return when (this.`$r8$classId`) {
            0 -> MedFindKt.`$r8$lambda$o81AbCKZw_pyXaCCM94sNjeaHlU`(this.`f$0`)
            1 -> `MedFindKt$MedFindPanel$4$3`.`$r8$lambda$lZYptDY02d5CqS1oXtdNURGHJF8`(this.`f$0`)
            2 -> `MyPharmacyKt$MyPharmacyPanel$13`.`$r8$lambda$4wboUKUmjz5BzIjQCniLlnq1I3o`(this.`f$0`)
            3 -> `MyPharmacyKt$MyPharmacyPanel$13`.`$r8$lambda$hR_KKSxP4TEbODaF7PEV2mIhAII`(this.`f$0`)
            4 -> `MyPharmacyKt$MyPharmacyPanel$15`.`$r8$lambda$3TT3CcKQuWo12enohooqcFDUTLk`(this.`f$0`)
            5 -> `PharmacyListKt$NearbyPharmacies$6`.`$r8$lambda$2n_isGJjc_XjzD7kjDk216Nrz3U`(this.`f$0`)
            6 -> `PharmacyListKt$NearbyPharmacies$6`.`$r8$lambda$MQ60VgVgXYYkPDHTlpZe3vdLN7Q`(this.`f$0`)
            7 -> `PharmacyListKt$NearbyPharmacies$6`.`$r8$lambda$biPUIB_ujbgsEv_F0yVUyY_d28g`(this.`f$0`)
            8 -> `PharmacyPanesKt$PharmacyMissedCard$1`.`$r8$lambda$rpUaPc6clBgC01NTRiEHzedmfSM`(this.`f$0`)
            9 -> `PharmacyPanesKt$PharmacyOnlineCard$1`.`$r8$lambda$QjIH6CD0XZFTjQF_LNhTYxXLMzg`(this.`f$0`)
            10 -> MyPharmacyKt.`$r8$lambda$QLQCIGbxSvmnHySYlHAWLDAzRYY`(this.`f$0`)
            11 -> MyPharmacyKt.`$r8$lambda$WSb2hgvh2G03UZeJkcfYqqZcQQE`(this.`f$0`)
            12 -> PharmacyBooksKt.`$r8$lambda$IQL5qZhhuTnEtthV1S2Xwws0Wvc`(this.`f$0`)
            13 -> PharmacyBooksKt.`$r8$lambda$zyKYCMXaR8xutTm8vffwx0QhxGo`(this.`f$0`)
            14 -> PharmacyListKt.`$r8$lambda$8CvZHmqfm7V1dL97wqSIBaQOh3w`(this.`f$0`)
            15 -> PharmacyListKt.`$r8$lambda$M99rAZOCzKO2U8sthAv_UlSV1aY`(this.`f$0`)
            16 -> PharmacyListKt.`$r8$lambda$d1oMQlvYFvJ4h_LoPqNjnvGHpbI`(this.`f$0`)
            17 -> PharmacyListKt.`$r8$lambda$eK_cewscn9nVTpJj6YaeuEUNkWY`(this.`f$0`)
            18 -> PharmacyListKt.`$r8$lambda$zqJ5CpqV1e1dycfrrRhLC3uKKBo`(this.`f$0`)
            19 -> PharmacyListKt.`$r8$lambda$xrra8wRPWPq63Hwj2UVr0kq5vAs`(this.`f$0`)
            20 -> PharmacyListKt.`$r8$lambda$KXkferdqEJLhSICgSSWLy995V0s`(this.`f$0`)
            21 -> PharmacyListKt.`$r8$lambda$Z46n5PKKc4nZDPVYZ_Ul5WiZX9U`(this.`f$0`)
            22 -> PharmacyListKt.`$r8$lambda$VCts_vSkI5M40SIFdozCQqN5DXI`(this.`f$0`)
            23 -> PharmacyListKt.`$r8$lambda$pTFcqskE0BPSIvP5CGrov8WWHYE`(this.`f$0`)
            24 -> PharmacyListKt.`$r8$lambda$OjHUZuqkqmMnQOIEZJo0GiVWFYM`(this.`f$0`)
            25 -> PharmacyListKt.`$r8$lambda$A8bw0NP5cv_RAePQ8ljSSwTZXJs`(this.`f$0`)
            26 -> PharmacyListKt.`$r8$lambda$_sSI7QzBmQ2wEMX2GLBlSzAi1Ls`(this.`f$0`)
            27 -> PharmacyPanesKt.`$r8$lambda$OWTfkV2K0RkbiqYphlbUApnSBeo`(this.`f$0`)
            else -> PharmacyPanesKt.`$r8$lambda$BAJdJDlbV0yrxRkxweWrQMM4TUI`(this.`f$0`)
        }
    }
}
