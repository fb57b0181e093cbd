/*
 * Wraps a callback; classId 0 casts the argument to RxTarget, any other classId casts it to
 * String, and a mismatched argument throws ClassCastException.
 */
package com.garreto.blood.rx

// classId picks which wrapped lambda receives the argument.
internal class DoctorPatientsLambda1(
    private val classId: Int,
    private val function: Function1<Any?, Unit>
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? =
        when (classId) {
            0 -> doctorPatientsRxTargetLambda(function, it as RxTarget)
            else -> pharmacyOrderStringLambda(it as String, function)
        }
}
