package com.garreto.blood

/**
 * Calls one of two handlers with the captured function, chosen by [classId].
 */
class AppKtApp36_34Lambda1(private val classId: Int, private val function: (Screen?) -> Any?) : () -> Any? {
    override fun invoke(): Any? {
        // Only 0 selects onAction0; every other value, negatives included, selects onAction1.
        return when (classId) {
            0 -> AppKtApp36_34.onAction0(function)
            else -> AppKtApp36_34.onAction1(function)
        }
    }
}
