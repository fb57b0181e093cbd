/*
 * Carries a SnapshotStateList and a MutableIntState into a one-argument function object that
 * forwards both, plus its argument, to one of sixteen static routines chosen by classId. Both
 * state objects are passed by reference to every routine, so changes a routine makes are seen
 * wherever else those objects are read. The argument's expected type varies by branch among
 * String, Int, MyBiz and Profile.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.MyBiz

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda27`(
    val list: SnapshotStateList<*>,
    val intState: MutableIntState,
    val classId: Int
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        // The argument must match the branch: ids 0, 2, 4, 6, 8 and 10 expect String, 3, 5, 7 and
        // 9 expect Int, 11 expects Profile, and 1, 12 to 14 and any id outside 0 to 14 expect
        // MyBiz, while a mismatch or null throws at the cast.
        return when (classId) {
            0 -> AppKt.`$r8$lambda$fY_PPkcOam5NDAegM_VPpG5KMTA`(list, intState, arg as String)
            1 -> `AppKt$App$36$25`.`$r8$lambda$7QM67mrtfGk6QEDD90rsEqLh1Ao`(list, intState, arg as MyBiz)
            2 -> `AppKt$App$36$25`.`$r8$lambda$q_rJwDHdB3nefSVTDrXbYzYw42M`(list, intState, arg as String)
            3 -> `AppKt$App$36$25`.`$r8$lambda$wZGO78UXjOVLFk_me2JykV4w6_w`(list, intState, arg as Int)
            4 -> `AppKt$App$36$25`.`$r8$lambda$PQUX9MQfT8yRFn7V25x3o4i5DDI`(list, intState, arg as String)
            5 -> `AppKt$App$36$25`.`$r8$lambda$VQ2UDgOM4vAAHnCo0NMrcs5EpBQ`(list, intState, arg as Int)
            6 -> `AppKt$App$36$25`.`$r8$lambda$L_Hmi0rso5_lTxQHtEroR4x1CKk`(list, intState, arg as String)
            7 -> `AppKt$App$36$25`.`$r8$lambda$_81k53IWfh3HIszbrXifHV4w9No`(list, intState, arg as Int)
            8 -> `AppKt$App$36$25`.`$r8$lambda$8Uy1SR_RY0QfgQHHdpyF4RL666Y`(list, intState, arg as String)
            9 -> `AppKt$App$36$25`.`$r8$lambda$qAbvi_sNAkh_2Y21jeotquUxik0`(list, intState, arg as Int)
            10 -> `AppKt$App$36$25`.`$r8$lambda$oLFY2lCbE1TyBIqw_s_I4Kpo9GY`(list, intState, arg as String)
            11 -> `AppKt$App$36$25`.`$r8$lambda$gxTZjXEZB2ZRwUTRKIcw0EtGKY0`(list, intState, arg as Profile)
            12 -> `AppKt$App$36$25$1$62$3`.`$r8$lambda$shkNpTre_xI9qlqBFeh4_vouSSA`(list, intState, arg as MyBiz)
            13 -> `AppKt$App$36$25$1$65`.`$r8$lambda$GKWy3RkSlxlIPLlhslJCVlP1KjU`(list, intState, arg as MyBiz)
            14 -> `AppKt$App$36$25$1$66$3`.`$r8$lambda$c3WMMnLUdUm45UMqbukYJrDomts`(list, intState, arg as MyBiz)
            else -> `AppKt$App$36$25$1$67$4`.`$r8$lambda$X4iP_ZHEKer5jh7tcAwAaw2bQcI`(list, intState, arg as MyBiz)
        }
    }
}
