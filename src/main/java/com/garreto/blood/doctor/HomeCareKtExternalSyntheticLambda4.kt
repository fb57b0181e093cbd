/*
 * Keeps a function and a flag and replays them into one of two targets; the constructor used fixes
 * the id, so the id always matches the stored function's arity.
 */
package com.garreto.blood.doctor

class `HomeCareKt$$ExternalSyntheticLambda4` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    /**
     * Typed as Function so it can hold the Function1 or the Function0; invoke casts it back by id.
     */
    @JvmField val `f$0`: Function<*>?
    @JvmField val `f$1`: Boolean

    constructor(function: Function1<*, *>?, flag: Boolean) {
        `$r8$classId` = 0
        `f$0` = function
        `f$1` = flag
    }

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        val flag = `f$1`
        val function = `f$0`
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$d1ue_A9W6dhuBcSkLw1nLvuE8bM`(function as Function1<*, *>?, flag)
            else -> `HomeBookPatientKt$HomeConfirm$1`.`$r8$lambda$m0s_MBqmQTYMKyIy7oWunnPCU_w`(flag, function as Function0<*>?)
        }
    }

    constructor(flag: Boolean, function: Function0<*>?) {
        `$r8$classId` = 1
        `f$1` = flag
        `f$0` = function
    }
}
