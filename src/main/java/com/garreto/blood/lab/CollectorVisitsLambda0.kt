package com.garreto.blood.lab

// Runs one of three callbacks, chosen by classId, with the captured text and function.
class CollectorVisitsLambda0(
    private val classId: Int,
    private val name: String,
    private val function: Function1<*, *>
) : () -> Unit {
    override fun invoke(): Unit {
        // Any classId other than 0 or 1 falls through to collectorVisitsCallbackLambda.
        return when (classId) {
            0 -> id(name, function)
            1 -> priceRowCardLambda(name, function)
            else -> collectorVisitsCallbackLambda(name, function)
        }
    }
}
