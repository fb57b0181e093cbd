/*
 * Holds eight captured values plus a selector and acts as a two-argument function. Called with a
 * Composer and an Int, it forwards the captured values to one of seven composable targets. `f$1`
 * is always a Boolean and `f$6` and `f$7` are two Ints passed through unchanged. `f$0` and `f$2`
 * to `f$5` hold whatever each constructor puts there, so a constructor and its branch must agree
 * on slot layout.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.AdaptiveKt
import com.garreto.blood.doctor.HomeBookUiKt
import com.garreto.blood.invoice.ReceiptsKt
import com.garreto.blood.listings.ListingCardsKt
import com.garreto.blood.shop.accounts.ShopAccountsKt
import com.garreto.blood.work.ProviderSideKt

// D8/R8 synthesized lambda; $r8$classId selects which of the merged lambdas runs
class `RxDetailKt$$ExternalSyntheticLambda3` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$4`: Any?
    @JvmField val `f$1`: Boolean
    /**
     * Declared only as Function<*>; each branch casts it to the arity its target expects, such as
     * Function1 in case 0 and Function3 in cases 2 and 5.
     */
    @JvmField val `f$5`: Function<*>
    @JvmField val `f$6`: Int
    @JvmField val `f$7`: Int

    /**
     * Fixes selector 4; the three Function0 callbacks fill `f$2` to `f$4` and the last one goes to
     * `f$5`.
     */
    constructor(lab: Lab, function: Function0<*>, function1: Function0<*>, function2: Function0<*>, z: Boolean, function3: Function0<*>, i: Int, i1: Int) {
        `$r8$classId` = 4
        `f$0` = lab
        `f$2` = function
        `f$3` = function1
        `f$4` = function2
        `f$1` = z
        `f$5` = function3
        `f$6` = i
        `f$7` = i1
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Every branch casts `o` to Composer and `o1` to Int, so a second argument that is not an
        // Int makes the cast throw.
        return when (`$r8$classId`) {
            0 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val rx = `f$0` as Rx
                val function = `f$2` as Function0<*>
                val i = `f$6`
                val i1 = `f$7`
                // The Boolean `f$1` goes second to this target, and `f$4` is cast to Profile.
                RxDetailKt.`$r8$lambda$gAPFq6nOCM6MbVeSbBFXgaaImlc`(rx, `f$1`, function, `f$3` as Function0<*>, `f$4` as Profile, `f$5` as Function1<*, *>, i, i1, composer, intValue)
            }
            1 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val s = `f$0` as String
                val s1 = `f$3` as String
                val function = `f$2` as Function0<*>
                val i = `f$6`
                val i1 = `f$7`
                // Cases 1 and 2 share one slot layout; they differ only in casting `f$4` to
                // Modifier? or String? and `f$5` to Function2 or Function3.
                AdaptiveKt.`$r8$lambda$eBi2pxQveXWJKrTFZHJL5NzioKs`(s, s1, `f$1`, function, `f$4` as Modifier?, `f$5` as Function2<*, *, *>, i, i1, composer, intValue)
            }
            2 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val s = `f$0` as String
                val s1 = `f$3` as String
                val function = `f$2` as Function0<*>
                val s2 = `f$4` as String?
                val i = `f$6`
                val i1 = `f$7`
                HomeBookUiKt.`$r8$lambda$KLJa3m9Bta8PbLNBPrLY8uFZo9E`(s, s1, `f$1`, function, s2, `f$5` as Function3<*, *, *, *>, i, i1, composer, intValue)
            }
            3 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val s = `f$0` as String
                val function = `f$5` as Function1<*, *>
                val s1 = `f$2` as String
                val i = `f$6`
                val i1 = `f$7`
                // Here the Boolean is passed fifth and `f$4` is cast to a non-null String.
                ReceiptsKt.`$r8$lambda$xZvQs_jPMsQwriJ__68p8Rg6_2A`(s, function, s1, `f$3` as Modifier, `f$1`, `f$4` as String, i, i1, composer, intValue)
            }
            4 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val lab = `f$0` as Lab
                val function = `f$2` as Function0<*>
                val function1 = `f$3` as Function0<*>
                val i = `f$6`
                val i1 = `f$7`
                ListingCardsKt.`$r8$lambda$yLaYJU1dmW2_a6dfobW1A6bw__o`(lab, function, function1, `f$4` as Function0<*>, `f$1`, `f$5` as Function0<*>, i, i1, composer, intValue)
            }
            5 -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val s = `f$0` as String
                val function = `f$2` as Function0<*>
                val function1 = `f$5` as Function3<*, *, *, *>
                val i = `f$6`
                val i1 = `f$7`
                // In this case `f$3` and `f$4` hold the two nullable Long values.
                ShopAccountsKt.`$r8$lambda$_geokx_gK7Kh257drpn5ahqVpuk`(s, `f$3` as Long?, `f$4` as Long?, function, `f$1`, function1, i, i1, composer, intValue)
            }
            else -> {
                val composer = o as Composer
                val intValue = o1 as Int
                val s = `f$0` as String
                val map = `f$2` as Map<*, *>
                val function = `f$5` as Function1<*, *>
                val i = `f$6`
                val i1 = `f$7`
                ProviderSideKt.`$r8$lambda$x_msE7b0kj4mFEoV4gNXI_UPTOw`(s, map, function, `f$3` as Modifier, `f$4` as Int?, `f$1`, i, i1, composer, intValue)
            }
        }
    }

    /**
     * Fixes selector 0 and fills the slots in plain argument order.
     */
    constructor(rx: Rx, z: Boolean, function: Function0<*>, function1: Function0<*>, profile: Profile, function2: Function1<*, *>, i: Int, i1: Int) {
        `$r8$classId` = 0
        `f$0` = rx
        `f$1` = z
        `f$2` = function
        `f$3` = function1
        `f$4` = profile
        `f$5` = function2
        `f$6` = i
        `f$7` = i1
    }

    /**
     * Fixes selector 5; the two Longs go to `f$3` and `f$4`, ahead of the callback in `f$2`.
     */
    constructor(s: String, l: Long?, l1: Long?, function: Function0<*>, z: Boolean, function1: Function3<*, *, *, *>, i: Int, i1: Int) {
        `$r8$classId` = 5
        `f$0` = s
        `f$3` = l
        `f$4` = l1
        `f$2` = function
        `f$1` = z
        `f$5` = function1
        `f$6` = i
        `f$7` = i1
    }

    /**
     * The only constructor that takes the selector from its caller; its slot layout matches
     * branches 1 and 2, where `o` in `f$4` is cast to Modifier? or String?.
     */
    constructor(s: String, s1: String, z: Boolean, function: Function0<*>, o: Any?, function1: Function<*>, i: Int, i1: Int, i2: Int) {
        `$r8$classId` = i2
        `f$0` = s
        `f$3` = s1
        `f$1` = z
        `f$2` = function
        `f$4` = o
        `f$5` = function1
        `f$6` = i
        `f$7` = i1
    }

    /**
     * Sets selector 6, which the final branch handles; that branch is also taken by any value
     * outside 0 to 5.
     */
    constructor(s: String, map: Map<*, *>, function: Function1<*, *>, modifier: Modifier, integer: Int?, z: Boolean, i: Int, i1: Int) {
        `$r8$classId` = 6
        `f$0` = s
        `f$2` = map
        `f$5` = function
        `f$3` = modifier
        `f$4` = integer
        `f$1` = z
        `f$6` = i
        `f$7` = i1
    }

    /**
     * Fixes selector 3; the second String goes to `f$2` and the modifier to `f$3`.
     */
    constructor(s: String, function: Function1<*, *>, s1: String, modifier: Modifier, z: Boolean, s2: String, i: Int, i1: Int) {
        `$r8$classId` = 3
        `f$0` = s
        `f$5` = function
        `f$2` = s1
        `f$3` = modifier
        `f$1` = z
        `f$4` = s2
        `f$6` = i
        `f$7` = i1
    }
}
