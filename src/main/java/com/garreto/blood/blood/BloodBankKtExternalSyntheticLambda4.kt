/*
 * Pairs a one-argument function with a BloodBank and an id. On invoke it passes both values,
 * unchanged and uncast, to one of two static handlers: id 0 picks the first handler and any other
 * id picks the second.
 */
package com.garreto.blood.blood

class `BloodBankKt$$ExternalSyntheticLambda4` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Function1<*, *>?
    @JvmField val `f$1`: BloodBank?

    constructor(function1: Function1<*, *>?, bloodBank: BloodBank?, i: Int) {
        this.`$r8$classId` = i
        this.`f$0` = function1
        this.`f$1` = bloodBank
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 -> return BloodBankKt.`$r8$lambda$P2ElxDXOheJ_vZiNHsdjKkkP4bQ`(this.`f$0`, this.`f$1`)
            else -> {
                val bloodBank = this.`f$1`
                return BloodBankKt.`$r8$lambda$Nw_Lze_VcCV54iUUlK3QiWQDQ8A`(this.`f$0`, bloodBank)
            }
        }
    }
}
