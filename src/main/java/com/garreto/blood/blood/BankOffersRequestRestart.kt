/*
 * Keeps a request, a list and two int flags so that one of five row composables can be run again
 * with them.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

import com.garreto.blood.core.data.BloodRequest

/** Re-runs one of the request composables when its composition group restarts; [classId] selects which. */
class BankOffersRequestRestart(
    val request: BloodRequest,
    val list: List<*>,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : (Composer, Int) -> Any? {

    /**
     * Every branch forwards the same four stored values plus the new composer and intValue, and
     * classId 4 or any value outside 0 to 3, negatives included, runs bankOffersRowE.
     */
    override fun invoke(composer: Composer, intValue: Int): Any? = when (classId) {
        0 -> bankOffersRowA(request, list, changed, defaults, composer, intValue)
        1 -> bankOffersRowB(request, list, changed, defaults, composer, intValue)
        2 -> bankOffersRowC(request, list, changed, defaults, composer, intValue)
        3 -> bankOffersRowD(request, list, changed, defaults, composer, intValue)
        else -> bankOffersRowE(request, list, changed, defaults, composer, intValue)
    }
}
