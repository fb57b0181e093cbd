/*
 * Holds three captured values and, when called with one argument, passes them with that argument
 * to one of three handlers. For classId 0 all three are Function0 callbacks and the argument is a
 * nullable String. For 1 they are a BloodBank and two MutableState holders, with a nullable
 * ListingExtras. Any other value takes a Function3, a WorkUnit and a MutableState, with a nullable
 * Long.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.listings.ListingExtras

class BizStateLambda12 : Function1<Any?, Any?> {
    val first: Any?

    val second: Any?

    val third: Any?

    val classId: Int


    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        classId = kind
        this.first = first
        this.second = second
        this.third = third
    }


    /**
     * p1 may be null in every branch, because each cast is to a nullable type.
     */
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                return BizStateKt.`$r8$lambda$Kw6qltLqKD3UsvtOTpA8tzMQhcU`(
                    first as Function0<Unit?>,
                    second as Function0<Unit?>,
                    third as Function0<Unit?>,
                    p1 as String?
                )
            }

            1 -> {
                return `StaffWorkKt$StaffBankStock$2$1`.`$r8$lambda$EZQ6Ngm4WaNOpbs1QNPpf0aiEDQ`(
                    first as BloodBank,
                    second as MutableState<*>,
                    third as MutableState<*>,
                    p1 as ListingExtras?
                )
            }

            else -> {
                return ChamberDayControlKt.`$r8$lambda$as_PkgUwu_MCuGfGIFZVvCwoj5I`(
                    first as Function3<*, *, *, *>,
                    second as WorkUnit,
                    third as MutableState<*>,
                    p1 as Long?
                )
            }
        }
    }
}
