/*
 * Turns one of three captured argument sets into a two-argument function. It is called with a
 * Composer and an Int, and it passes both, after the ten captured values, to a handler in the
 * blood-bank, lab-price or counter-sale code. Each constructor fixes the id and lays its arguments
 * over f$0 to f$9 in its own order, so one field can hold a String, a List or a function depending
 * on the id. invoke restores each set's order and types before the call and returns the handler's
 * result.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.lab.LabPriceList
import com.garreto.blood.lab.LabPricesEditorKt
import com.garreto.blood.shop.sale.CounterSalePosKt
import com.garreto.blood.shop.sale.PosLine

class `BloodBankKt$$ExternalSyntheticLambda43` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Function0<*>?
    @JvmField val `f$4`: Boolean
    /**
     * Holds a Function0 under ids 0 and 1, but a List under id 2.
     */
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Boolean
    /**
     * Typed as the general Function so that it can hold either a Function0 or a Function1.
     */
    @JvmField val `f$7`: Function<*>?
    @JvmField val `f$8`: Int
    /**
     * f$8 and f$9 come straight from the constructor's last two Ints, and every branch passes them
     * just before the Composer.
     */
    @JvmField val `f$9`: Int

    constructor(profile: Profile?, str: String?, str2: String?, function0: Function0<*>?, z: Boolean, function02: Function0<*>?, z2: Boolean, function03: Function0<*>?, i: Int, i2: Int) {
        this.`$r8$classId` = 0
        this.`f$0` = profile
        this.`f$1` = str
        this.`f$2` = str2
        this.`f$3` = function0
        this.`f$4` = z
        this.`f$5` = function02
        this.`f$6` = z2
        this.`f$7` = function03
        this.`f$8` = i
        this.`f$9` = i2
    }

    /**
     * Id 1 stores the Function4 in f$2 and shuffles f$3 to f$7 against argument order. Branch 1
     * reads f$0, f$1, f$3, f$5, f$4, f$7, f$6, f$2, which gives back the argument order.
     */
    constructor(labPriceList: LabPriceList?, list: List<*>?, function0: Function0<*>?, function02: Function0<*>?, z: Boolean, function03: Function0<*>?, z2: Boolean, function4: Function4<*, *, *, *, *>?, i: Int, i2: Int) {
        this.`$r8$classId` = 1
        this.`f$0` = labPriceList
        this.`f$1` = list
        this.`f$3` = function0
        this.`f$5` = function02
        this.`f$4` = z
        this.`f$7` = function03
        this.`f$6` = z2
        this.`f$2` = function4
        this.`f$8` = i
        this.`f$9` = i2
    }

    /**
     * Id 2 sends the String to f$1, the Function1 to f$2 and the List to f$5. Branch 2 reads f$0,
     * f$2, f$3, f$4, f$1, f$6, f$5, f$7, again the argument order.
     */
    constructor(posLine: PosLine?, function1: Function1<*, *>?, function0: Function0<*>?, z: Boolean, str: String?, z2: Boolean, list: List<*>?, function12: Function1<*, *>?, i: Int, i2: Int) {
        this.`$r8$classId` = 2
        this.`f$0` = posLine
        this.`f$2` = function1
        this.`f$3` = function0
        this.`f$4` = z
        this.`f$1` = str
        this.`f$6` = z2
        this.`f$5` = list
        this.`f$7` = function12
        this.`f$8` = i
        this.`f$9` = i2
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val composer = obj as Composer?
                val intValue = obj2 as Int
                val profile = this.`f$0` as Profile?
                val i = this.`f$8`
                val i2 = this.`f$9`
                return BloodBankKt.`$r8$lambda$adUXV5ruFpihbv2ikeiLSGbzq7o`(profile, this.`f$1` as String?, this.`f$2` as String?, this.`f$3`, this.`f$4`, this.`f$5` as Function0<*>?, this.`f$6`, this.`f$7` as Function0<*>?, i, i2, composer, intValue)
            }
            1 -> {
                val composer = obj as Composer?
                val intValue = obj2 as Int
                val labPriceList = this.`f$0` as LabPriceList?
                val list = this.`f$1` as List<*>?
                val function0 = this.`f$3`
                val function4 = this.`f$2` as Function4<*, *, *, *, *>?
                val i = this.`f$8`
                val i2 = this.`f$9`
                return LabPricesEditorKt.`$r8$lambda$nVK5wtye19TI7q2L4ZB8YtHdEew`(labPriceList, list, function0, this.`f$5` as Function0<*>?, this.`f$4`, this.`f$7` as Function0<*>?, this.`f$6`, function4, i, i2, composer, intValue)
            }
            else -> {
                val composer = obj as Composer?
                val intValue = obj2 as Int
                val posLine = this.`f$0` as PosLine?
                val function1 = this.`f$2` as Function1<*, *>?
                val function0 = this.`f$3`
                val i = this.`f$8`
                val i2 = this.`f$9`
                return CounterSalePosKt.`$r8$lambda$cSfl9pyDZYytG8SuB9OfzhUokas`(posLine, function1, function0, this.`f$4`, this.`f$1` as String?, this.`f$6`, this.`f$5` as List<*>?, this.`f$7` as Function1<*, *>?, i, i2, composer, intValue)
            }
        }
    }
}
