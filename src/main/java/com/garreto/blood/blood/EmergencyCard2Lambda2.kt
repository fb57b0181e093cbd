package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Click handler of the emergency card; classId selects which of its two actions runs.
class EmergencyCard2Lambda2(
val `$scope`: CoroutineScope, val `$busy`: MutableState<Boolean>, val `$errorMsg`: MutableState<String>, val `$appeal`: EmergencyAppeal, val `$onChanged`: () -> Unit
,     val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Only id 0 runs emergencyCard2Lambda2; every other id runs emergencyCard2Lambda3, both
        // with the same scope, busy flag, error state and appeal.
        when(classId) {
            0 -> return(emergencyCard2Lambda2(`$scope`, `$busy`, `$errorMsg`, `$appeal`, `$onChanged`))
            else -> return(emergencyCard2Lambda3(`$scope`, `$busy`, `$errorMsg`, `$appeal`, `$onChanged`))
        }
    }
}
