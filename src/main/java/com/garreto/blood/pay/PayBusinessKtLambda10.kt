/*
 * Stores two strings, two callbacks and a count, and when invoked with a Composer and an Int
 * passes all of them to one of three recompose functions chosen by classId. The order is the same
 * for every target: the five stored values first, then the composer and that Int. The caller sets
 * classId through the constructor's last argument.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.recomposeChamberTextActions
import com.garreto.blood.invoice.recomposeCashCountActions

class PayBusinessKtLambda10 : Function2<Composer, Int, Any?> {
    val first: String
    val second: String
    val third: Function0<Unit>
    val fourth: Function0<Unit>
    val count: Int
    // Chooses which captured call invoke() forwards to.
    val classId: Int

    /**
     * Any i2 other than 0 or 1 falls through to recomposeCashCountActions; for example, i2 = 2 and
     * i2 = -1 both reach the else branch.
     */
    constructor(context: String, context2: String, function0: Function0<Unit>, function02: Function0<Unit>, i: Int, i2: Int) : super() {
        classId = i2
        first = context
        second = context2
        third = function0
        fourth = function02
        count = i
    }

    override fun invoke(composer: Composer, num: Int): Any? = when (classId) {
        0 -> {
            recomposeTextActions(
                first,
                second,
                third,
                fourth,
                count,
                composer,
                num,
            )
        }

        1 -> {
            recomposeChamberTextActions(
                first,
                second,
                third,
                fourth,
                count,
                composer,
                num,
            )
        }

        else -> {
            recomposeCashCountActions(
                first,
                second,
                third,
                fourth,
                count,
                composer,
                num,
            )
        }
    }
}
