/*
 * Forwards a two-argument composable callback to one of several functions chosen by classId. It
 * passes the stored index, screen and two indices, together with the Composer and Int that the
 * caller supplies.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.queueLambda0
import com.garreto.blood.doctor.appointment.queueLambda1
import com.garreto.blood.invoice.receiptsLambda0
import com.garreto.blood.listings.ratingsLambda0

// Shared function object for several composable callbacks; classId selects which one is called.
class EmergencyDispatchLambda1(
    val `$index`: Int, val `$screen`: String,
    val firstIndex: Int, val secondIndex: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Sets the same fields but takes screen first, so callers can give the string and the index in
     * either order.
     */
    constructor(`$screen`: String, `$index`: Int, firstIndex: Int, secondIndex: Int, classId: Int) :
        this(`$index`, `$screen`, firstIndex, secondIndex, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Ids 0 to 5 each have their own target; any other value, such as 6 or -1, goes to
        // ratingsLambda0.
        when(classId) {
            // p1 must be a Composer and p2 an Int; any other type fails the cast with a
            // ClassCastException.
            1 -> return(emergencyLambda1(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
            2 -> return(emergencyLambda2(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
            3 -> return(queueLambda0(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
            4 -> return(queueLambda1(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
            5 -> return(receiptsLambda0(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
            0 -> return(emergencyLambda0(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
            else -> return(ratingsLambda0(`$index`, `$screen`, firstIndex, secondIndex, p1 as Composer, p2 as Int))
        }
    }
}
