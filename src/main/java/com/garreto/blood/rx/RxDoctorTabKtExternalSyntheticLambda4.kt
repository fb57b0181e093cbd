/*
 * Turns a two-argument call made with a Composer and an Int into a call to one of four top-level
 * functions, passing along a string, two functions and two integers. The id set at construction
 * picks the target. Both incoming arguments are cast before the branch is chosen, so every target
 * receives them in the same form.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

import com.garreto.blood.blood.MyRequestDetailScreenKt
import com.garreto.blood.chat.ChatInboxScreenKt

class `RxDoctorTabKt$$ExternalSyntheticLambda4` : Function2<Any?, Any?, Any?> {
    // Selects which captured lambda this instance forwards to.
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$1`: String
    @JvmField val `f$0`: Function0<*>
    @JvmField val `f$2`: Function1<*, *>
    @JvmField val `f$3`: Int
    @JvmField val `f$4`: Int

    /**
     * The id comes from the last argument, so any value other than 0, 1 or 2 lands in the final
     * branch.
     */
    constructor(str: String, function0: Function0<*>, function1: Function1<*, *>, i: Int, i2: Int, i3: Int) {
        this.`$r8$classId` = i3
        this.`f$1` = str
        this.`f$0` = function0
        this.`f$2` = function1
        this.`f$3` = i
        this.`f$4` = i2
    }

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as Composer
        val intValue = obj2 as Int
        return when (this.`$r8$classId`) {
            // Every branch passes the stored values in the order f$1, f$0, f$2, f$3, f$4, so the
            // string always comes first, whatever order the constructor took it in.
            0 -> RxDoctorTabKt.`$r8$lambda$54QJAMddOFfZBrxe1U9BBPS1wXs`(this.`f$1`, this.`f$0`, this.`f$2`, this.`f$3`, this.`f$4`, composer, intValue)
            1 -> MyRequestDetailScreenKt.`$r8$lambda$8Cv5tLv49ddJULrlyXncfLlgmH4`(this.`f$1`, this.`f$0`, this.`f$2`, this.`f$3`, this.`f$4`, composer, intValue)
            2 -> MyRequestDetailScreenKt.`$r8$lambda$9g1BhKYPOjvXsG89aDnpTb1p1ZU`(this.`f$1`, this.`f$0`, this.`f$2`, this.`f$3`, this.`f$4`, composer, intValue)
            else -> ChatInboxScreenKt.`$r8$lambda$Xdv3KikQqQymQG1d3YORHYmKEEk`(this.`f$1`, this.`f$0`, this.`f$2`, this.`f$3`, this.`f$4`, composer, intValue)
        }
    }

    constructor(function0: Function0<*>, str: String, function1: Function1<*, *>, i: Int, i2: Int) {
        this.`$r8$classId` = 0
        this.`f$0` = function0
        this.`f$1` = str
        this.`f$2` = function1
        this.`f$3` = i
        this.`f$4` = i2
    }

    constructor(function0: Function0<*>, function1: Function1<*, *>, str: String, i: Int, i2: Int) {
        this.`$r8$classId` = 3
        this.`f$0` = function0
        this.`f$2` = function1
        this.`f$1` = str
        this.`f$3` = i
        this.`f$4` = i2
    }
}
