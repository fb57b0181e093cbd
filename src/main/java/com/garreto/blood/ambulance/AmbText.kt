/*
 * Supplies the ambulance module's user-facing strings, each picked by tr from an English and a
 * Bangla form.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** User-facing Bangla/English pairs for this module. */
object AmbText {

    fun state(): String = tr("Right now", "এখন অবস্থা")

    fun free(): String = tr("I am free", "খালি আছি")

    fun notFree(): String = tr("Not free", "খালি নেই")

    fun trip(): String = tr("On a trip", "ট্রিপে আছি")

    /**
     * available is checked first, so a car flagged both available and onTrip reads as free.
     */
    fun stateOf(a: Ambulance): String = when {
        a.available -> free()
        a.onTrip -> trip()
        else -> notFree()
    }

    /** {total} tar {free} ta khali · {onTrip} ta trip-e */
    fun carsSum(free: Int, total: Int, onTrip: Int): String = tr(
        "$free of $total free" + if (onTrip > 0) " · $onTrip on a trip" else "",
        "${num(total)}টার ${num(free)}টা খালি" + if (onTrip > 0) " · ${num(onTrip)}টা ট্রিপে" else "",
    )

    fun carsDocs(): String = tr("papers needed", "কাগজ লাগবে")
}
