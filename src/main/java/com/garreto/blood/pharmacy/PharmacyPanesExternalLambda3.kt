/*
 * Captures one value and, when invoked, sanitizes it as a String title if classId is 0. Otherwise
 * it runs orderCardTap with it as a PharmOrder.
 */
package com.garreto.blood.pharmacy

import com.garreto.blood.rx.PharmOrder

// classId picks which body runs on the captured value.
class PharmacyPanesExternalLambda3(value: Any?, classId: Int) : () -> Any? {
    @JvmField val classId: Int = classId
    @JvmField val value: Any? = value

    override fun invoke(): Any? {
        return when (classId) {
            0 -> sanitizeTitle(value as String)
            else -> PharmacyOrdersPaneOrderCard.orderCardTap(value as PharmOrder)
        }
    }
}
