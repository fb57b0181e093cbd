package com.garreto.blood.rx

// classId picks which wrapped lambda is called with the target.
internal class DoctorPatientsLambda12(
    private val function: Function1<Any?, Unit>,
    private val target: RxTarget,
    private val classId: Int
) : () -> Any? {
    override fun invoke(): Any? =
        when (classId) {
            // Only classId 0 takes the primary lambda; every other value, negatives included,
            // falls to the secondary.
            0 -> doctorPatientsPrimaryLambda(function, target)
            else -> doctorPatientsSecondaryLambda(function, target)
        }
}
