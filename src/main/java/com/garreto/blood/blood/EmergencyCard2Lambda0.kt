package com.garreto.blood.blood

// Shared function object for several button callbacks; classId selects which one is called.
class EmergencyCard2Lambda0(
    val `$onChanged`: () -> Unit,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Ids 0 to 3 are matched exactly; any other id calls emergencyCard2Lambda1. Every branch
        // gets the same onChanged.
        when(classId) {
            0 -> return(emergencyCard2Lambda0(`$onChanged`))
            1 -> return(bloodBankPage4Lambda0(`$onChanged`))
            2 -> return(bloodBankPage5Lambda0(`$onChanged`))
            3 -> return(bloodBankPage5Lambda1(`$onChanged`))
            else -> return(emergencyCard2Lambda1(`$onChanged`))
        }
    }
}
