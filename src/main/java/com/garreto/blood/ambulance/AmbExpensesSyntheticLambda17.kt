/*
 * Forwards two arguments, cast to String?, together with the captured list to one fixed target.
 */
package com.garreto.blood.ambulance

class AmbExpensesSyntheticLambda17(
    val list: List<*>,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return AmbExpensesKt.`$r8$lambda$G9nBLUfeqi6vNsYJK3Pk_UR4_Is`(p1 as String?, p2 as String?, list)
    }
}
