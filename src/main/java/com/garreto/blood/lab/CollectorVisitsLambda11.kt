/*
 * Stores the arguments of one of two composable bodies and forwards them with the composer and
 * changed mask on invoke. Each public constructor fixes classId and packs its arguments into the
 * untyped fields first, second and third. invoke casts those fields back to the types that
 * constructor took, so each constructor and its classId branch must stay in step.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer
import com.garreto.blood.shop.print.printerSetupLambda

// Composable restart callback shared by two screens; classId selects which one is recomposed.
class CollectorVisitsLambda11 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val text: String,
    private val second: Any?,
    private val action: Function0<*>,
    private val third: Any?,
    private val callback: Function1<*, *>,
    private val otherCallback: Function1<*, *>,
    private val flags: Int
) : (Composer, Int) -> Unit {

    /**
     * classId 1: first, second and third hold functions for printerSetupLambda.
     */
    constructor(
        text: String,
        action: Function0<*>,
        callback: Function1<*, *>,
        otherCallback: Function1<*, *>,
        first: Function2<*, *, *>,
        second: Function1<*, *>,
        third: Function1<*, *>,
        flags: Int
    ) : this(1, first, text, second, action, third, callback, otherCallback, flags)

    /**
     * classId 0: first holds the list, second and third hold strings, for collectorVisitsLambda.
     */
    constructor(
        list: List<*>,
        text: String,
        second: String,
        action: Function0<*>,
        third: String,
        callback: Function1<*, *>,
        otherCallback: Function1<*, *>,
        flags: Int
    ) : this(0, list, text, second, action, third, callback, otherCallback, flags)

    override fun invoke(composer: Composer, changed: Int): Unit {
        return when (classId) {
            0 -> collectorVisitsLambda(
                first as List<*>, text, second as String, action, third as String,
                callback, otherCallback, flags, composer, changed
            )
            else -> printerSetupLambda(
                text, action, callback, otherCallback, first as Function2<*, *, *>,
                second as Function1<*, *>, third as Function1<*, *>, flags, composer, changed
            )
        }
    }
}
