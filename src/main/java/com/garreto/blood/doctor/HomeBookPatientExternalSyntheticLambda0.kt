/*
 * A no-argument callable holding a list; classId 0 calls homeBookLambda0, 1 calls homeBookLambda1,
 * and any other value calls homeBookLambda2.
 */
package com.garreto.blood.doctor

class HomeBookPatientExternalSyntheticLambda0(
    private val list: List<*>,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> homeBookLambda0(list)
        1 -> homeBookLambda1(list)
        else -> homeBookLambda2(list)
    }
}
