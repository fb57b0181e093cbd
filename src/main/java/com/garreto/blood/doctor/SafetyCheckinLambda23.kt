package com.garreto.blood.doctor

// classId selects which captured lambda body this instance runs.
class SafetyCheckinLambda23(
    val booking: HomeBooking,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Any classId other than 0, 1 or 2, negatives included, runs the detail body.
        return when (classId) {
            0 -> safetyBookingSelectLambda(booking)
            1 -> homeBookingBodyLambda(booking)
            2 -> homeAgreedLambda(booking)
            else -> safetyBookingDetailLambda(booking)
        }
    }
}
