/*
 * Binds a SnapshotStateList and a MutableIntState to a no-argument function whose class id, fixed
 * at construction, chooses which of ten bodies runs. Ids 0 to 8 have their own branch, and any
 * other id falls to the last one. Every body receives the list first and the counter second, so a
 * new target must accept them in that order.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

class `AppKt$$ExternalSyntheticLambda37` : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int

    @JvmField
    val `f$0`: SnapshotStateList<*>

    @JvmField
    val `f$1`: MutableIntState

    /**
     * Takes the list and the counter in the same order invoke passes them on; the class id comes
     * last.
     */
    constructor(list: SnapshotStateList<*>, state: MutableIntState, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = list
        this.`f$1` = state
    }

    // Routes the call to the lambda body selected by the class id.
    override fun invoke(): Any? {
        // No cast happens here, because both fields already carry the types the targets take, so a
        // wrong capture fails at construction rather than in invoke.
        return when (this.`$r8$classId`) {
            0 -> AppKt.`$r8$lambda$Ujr_4pyrOBo0lgw9L9ZhHSt7cdc`(this.`f$0`, this.`f$1`)
            1 -> `AppKt$App$36$25`.`$r8$lambda$vAuUSOKCSuzYx35Hovy28s5evLs`(this.`f$0`, this.`f$1`)
            2 -> `AppKt$App$36$25`.`$r8$lambda$Ta8vnuIL8h5_Ipxm_bXCke1B11g`(this.`f$0`, this.`f$1`)
            3 -> `AppKt$App$36$25`.`$r8$lambda$WVjZ4bys_yS_edtDmSP13bnNE4U`(this.`f$0`, this.`f$1`)
            4 -> `AppKt$App$36$25`.`$r8$lambda$JEXm9Uiyy8_X2n6sSDxMezf2l6E`(this.`f$0`, this.`f$1`)
            5 -> `AppKt$App$36$25$1$62$3`.`$r8$lambda$59cT06htAbTijq4eBCal07zVL18`(this.`f$0`, this.`f$1`)
            6 -> `AppKt$App$36$25$1$65`.`$r8$lambda$DcczgPFdURwZJri5DngbLoZ9bl8`(this.`f$0`, this.`f$1`)
            7 -> `AppKt$App$36$25$1$66$3`.`$r8$lambda$N5aN4HmYw1Tx0IXRDZsU8bzz12E`(this.`f$0`, this.`f$1`)
            8 -> `AppKt$App$36$25$1$66$3`.`$r8$lambda$w8wl1Ydd5hv0DkoOO53nWNT9xjM`(this.`f$0`, this.`f$1`)
            else -> `AppKt$App$36$25$1$67$4`.`$r8$lambda$e7d8g5JyZFNSpHBNEHT6E060o5Y`(this.`f$0`, this.`f$1`)
        }
    }
}
