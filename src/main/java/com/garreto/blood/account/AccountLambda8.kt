package com.garreto.blood.account

// Shared no-argument lambda wrapping a callback; classId picks the target.
class AccountLambda8(
    val function: Function0<*>,
    val classId: Int,
) : Function0<Any?> {
    /**
     * Only classId 0 picks the first action. Every other value runs the second.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> accountActionFirstLambda(function)
        else -> accountActionSecondLambda(function)
    }
}
