package com.garreto.blood.doctor.appointment

/** One shared function object; [classId] picks which body runs. */
class ProviderListLambda42(val classId: Int, val s: String, val function: Function1<String, Unit>) : Function0<Any?> {
    override fun invoke(): Any? {
        // Only 0 and 1 map to fixed actions; every other value selects a detail option.
        return when (classId) {
            0 -> selectProviderOption(s, function)
            1 -> selectReason(s, function)
            else -> selectDetailOption(s, function)
        }
    }
}
