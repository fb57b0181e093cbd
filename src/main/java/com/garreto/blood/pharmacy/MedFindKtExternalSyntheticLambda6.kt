/*
 * Wraps one MutableIntState in a no-argument function, so a single class can act as many separate
 * callbacks, mostly in the MyPharmacyKt panels. The state is stored once alongside an integer
 * selector. Each invoke passes that same int state to the selected body and returns its result.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState

/** Runs one of several int-state-bound lambda bodies, chosen by [`$r8$classId`]. */
class `MedFindKt$$ExternalSyntheticLambda6` : () -> Any? {
    /**
     * Ids 0 to 17 each have a branch; 18 and every value outside that range run the last
     * MyPharmacyKt body.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * Passed to the chosen body on every call, so the body's reads and writes go to the very state
     * object the caller captured.
     */
    @JvmField
    val `f$0`: MutableIntState

    constructor(classId: Int, mutableIntState: MutableIntState) {
        this.`$r8$classId` = classId
        this.`f$0` = mutableIntState
    }

    override fun invoke(): Any? {
        // For example, id 13 sends the state to the PharmacyListKt$NearbyPharmacies$7 body, while
        // id 0 goes to MedFindKt.
        return when (this.`$r8$classId`) {
            0 -> MedFindKt.`$r8$lambda$lmDL9yofFEjZKjCzT8BFE_pIoKI`(this.`f$0`)
            1 -> `MyPharmacyKt$MyPharmacyPanel$14`.`$r8$lambda$cXWIUt7NwVrofbfuzMUGB8k_nok`(this.`f$0`)
            2 -> `MyPharmacyKt$MyPharmacyPanel$14`.`$r8$lambda$atZo55ds_bEn44h8vMNAXGI7lOQ`(this.`f$0`)
            3 -> `MyPharmacyKt$MyPharmacyPanel$14`.`$r8$lambda$bs_vr7onZxhOSuwTlMD4dQ0f0uo`(this.`f$0`)
            4 -> `MyPharmacyKt$MyPharmacyPanel$14`.`$r8$lambda$sLgY1vdhRl0pZRoCjBp_rDncXA0`(this.`f$0`)
            5 -> `MyPharmacyKt$MyPharmacyPanel$15`.`$r8$lambda$gEo6jEGydj_leHHozRW_aZ_8pKo`(this.`f$0`)
            6 -> `MyPharmacyKt$MyPharmacyPanel$16`.`$r8$lambda$5YjQ_eGheHXd_7RSma12vcSdNZU`(this.`f$0`)
            7 -> `MyPharmacyKt$MyPharmacyPanel$16`.`$r8$lambda$o_pVz0LbEbYIrXT_HVHe0_yI90M`(this.`f$0`)
            8 -> `MyPharmacyKt$MyPharmacyPanel$16`.`$r8$lambda$d30fSTZIRt4wRgm1uRdm3zISVC0`(this.`f$0`)
            9 -> `MyPharmacyKt$MyPharmacyPanel$16`.`$r8$lambda$QCjfsRPQ_Ht80KB59kBHekMbEk0`(this.`f$0`)
            10 -> `MyPharmacyKt$MyPharmacyPanel$16`.`$r8$lambda$B7OSIo6UelXRaWd0ENalSV6Nbg4`(this.`f$0`)
            11 -> `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$QfYew97_xf5tYO0C4rS13CpFOtQ`(this.`f$0`)
            12 -> `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$nLmqqIDvQYoQc5tDSZr0lGC_arc`(this.`f$0`)
            13 -> `PharmacyListKt$NearbyPharmacies$7`.`$r8$lambda$cpshU1UEwY476rHs0txKx5GBxqE`(this.`f$0`)
            14 -> MyPharmacyKt.`$r8$lambda$P6tN6Uj_xMNDhmy4zZW8T7ufur8`(this.`f$0`)
            15 -> MyPharmacyKt.`$r8$lambda$M2khXS1N49POtruphWol0qU9QSw`(this.`f$0`)
            16 -> MyPharmacyKt.`$r8$lambda$O3eV2ept0hl1Vu1Mub7pN94d7Oo`(this.`f$0`)
            17 -> MyPharmacyKt.`$r8$lambda$QgrCMG5wtV_6u5h_n8i8Dqi7haw`(this.`f$0`)
            else -> MyPharmacyKt.`$r8$lambda$fomku4j3Xgh_XcGl2JHMbQXbQMg`(this.`f$0`)
        }
    }
}
